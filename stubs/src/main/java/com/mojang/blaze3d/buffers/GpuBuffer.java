// Stand-in for the game's GpuBuffer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.buffers;


public abstract class GpuBuffer {
    /**
     * Returns null here; the game's slice covers the whole buffer.
     */
    public GpuBufferSlice slice() { return null; }
}
