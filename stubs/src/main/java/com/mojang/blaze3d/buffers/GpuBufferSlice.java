// Stand-in for the game's GpuBufferSlice (not the game): a range of a GPU buffer.
package com.mojang.blaze3d.buffers;


public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
}
