// Stand-in for the game/loader type com.mojang.blaze3d.vertex.PoseStack: not the game, only the members the mod calls.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;
import org.joml.Quaternionfc;

public class PoseStack {
    public PoseStack() {}
    public PoseStack.Pose last() { throw new UnsupportedOperationException("stand-in: last"); }
    public void mulPose(Quaternionfc p0) {}
    public void popPose() {}
    public void pushPose() {}
    public void scale(float p0, float p1, float p2) {}
    public void translate(double p0, double p1, double p2) {}
    public void translate(float p0, float p1, float p2) {}

    public static final class Pose {
        public PoseStack.Pose copy() { throw new UnsupportedOperationException("stand-in: copy"); }
        public Matrix4f pose() { throw new UnsupportedOperationException("stand-in: pose"); }
    }
}
