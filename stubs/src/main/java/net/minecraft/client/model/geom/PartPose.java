// Stand-in for the game/loader type net.minecraft.client.model.geom.PartPose: not the game, only the members the mod calls.
package net.minecraft.client.model.geom;


public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot, float xScale, float yScale, float zScale) {
    public static PartPose offsetAndRotation(float p0, float p1, float p2, float p3, float p4, float p5) { return null; }
}
