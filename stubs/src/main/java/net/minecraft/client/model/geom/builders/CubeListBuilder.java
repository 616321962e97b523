// Stand-in for the game/loader type net.minecraft.client.model.geom.builders.CubeListBuilder: not the game, only the members the mod calls.
package net.minecraft.client.model.geom.builders;


public class CubeListBuilder {
    public CubeListBuilder addBox(float p0, float p1, float p2, float p3, float p4, float p5, CubeDeformation p6, float p7, float p8) { return this; }
    public static CubeListBuilder create() { return null; }
    public CubeListBuilder texOffs(int p0, int p1) { return this; }
}
