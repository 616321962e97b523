// Stand-in for the game's RenderPass (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import com.mojang.blaze3d.vertex.VertexFormat;

public interface RenderPass extends AutoCloseable {
    void close();
    /**
     * These defaults do nothing here; in the game they record binding and draw commands for the
     * pass.
     */
    public default void bindTexture(String p0, GpuTextureView p1, GpuSampler p2) {}
    public default void drawIndexed(int p0, int p1, int p2, int p3, int p4) {}
    public default void setIndexBuffer(GpuBuffer p0, VertexFormat.IndexType p1) {}
    public default void setPipeline(RenderPipeline p0) {}
    public default void setUniform(String p0, GpuBufferSlice p1) {}
    public default void setVertexBuffer(int p0, GpuBufferSlice p1) {}
}
