// Stand-in for the game's VertexConsumer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;
import org.joml.Matrix4fc;

public interface VertexConsumer {
    /**
     * These defaults draw nothing and return null, so chained calls throw here, while the game's
     * consumers record the vertex and return themselves.
     */
    public default VertexConsumer addVertex(float p0, float p1, float p2) { return null; }
    public default void addVertex(float p0, float p1, float p2, int p3, float p4, float p5, int p6, int p7, float p8, float p9, float p10) {}
    public default VertexConsumer addVertex(Matrix4fc p0, float p1, float p2, float p3) { return null; }
    public default void putBakedQuad(PoseStack.Pose p0, BakedQuad p1, QuadInstance p2) {}
    public default VertexConsumer setColor(float p0, float p1, float p2, float p3) { return null; }
    public default VertexConsumer setColor(int p0) { return null; }
    public default VertexConsumer setColor(int p0, int p1, int p2, int p3) { return null; }
    public default VertexConsumer setLight(int p0) { return null; }
    public default VertexConsumer setLineWidth(float p0) { return null; }
    public default VertexConsumer setNormal(PoseStack.Pose p0, float p1, float p2, float p3) { return null; }
    public default VertexConsumer setNormal(float p0, float p1, float p2) { return null; }
    public default VertexConsumer setOverlay(int p0) { return null; }
    public default VertexConsumer setUv(float p0, float p1) { return null; }
    public default VertexConsumer setUv1(int p0, int p1) { return null; }
    public default VertexConsumer setUv2(int p0, int p1) { return null; }
}
