// Stand-in for the game/loader type com.mojang.blaze3d.buffers.GpuBuffer: not the game, only the members the mod calls.
package com.mojang.blaze3d.buffers;


public abstract class GpuBuffer {
    public GpuBufferSlice slice() { return null; }
}
