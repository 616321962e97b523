// Stand-in for the game/loader type net.minecraft.client.model.geom.ModelPart: not the game, only the members the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.stream.Stream;
import net.minecraft.util.RandomSource;

public final class ModelPart {
    public boolean visible;
    public float x;
    public float xRot;
    public float y;
    public float yRot;
    public float z;
    public float zRot;
    public Stream<ModelPart> getAllParts() { return null; }
    public ModelPart getChild(String p0) { return this; }
    public PartPose getInitialPose() { return null; }
    public ModelPart.Cube getRandomCube(RandomSource p0) { return null; }
    public boolean hasChild(String p0) { return false; }
    public void render(PoseStack p0, VertexConsumer p1, int p2, int p3, int p4) {}
    public void resetPose() {}
    public void setPos(float p0, float p1, float p2) {}
    public void setRotation(float p0, float p1, float p2) {}
    public void translateAndRotate(PoseStack p0) {}

    public static final class Cube {
        public float maxX;
        public float maxY;
        public float minX;
        public float minY;
    }
}
