// Stand-in for the game's StagedVertexBuffer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

public class StagedVertexBuffer {
    /**
     * All three methods return null here, so callers get no draw or vertex builder, unlike the
     * game.
     */
    public StagedVertexBuffer.Draw appendDraw(VertexFormat p0, PrimitiveTopology p1, Object p2) { return null; }
    public StagedVertexBuffer.ExecuteInfo getExecuteInfo(StagedVertexBuffer.Draw p0) { return null; }
    public VertexConsumer getVertexBuilder(StagedVertexBuffer.Draw p0) { return null; }

    public static class Draw {
    }

    public record ExecuteInfo(GpuBuffer vertexBuffer, GpuBuffer indexBuffer, VertexFormat.IndexType indexType, int indexCount, int firstIndex, int baseVertex) {
    }
}
