// Stand-in for the game/loader type com.mojang.blaze3d.buffers.GpuBufferSlice: not the game, only the members the mod calls.
package com.mojang.blaze3d.buffers;


public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
