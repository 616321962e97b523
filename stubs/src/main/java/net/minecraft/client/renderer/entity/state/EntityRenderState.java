// Stand-in for the game/loader type net.minecraft.client.renderer.entity.state.EntityRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity.state;


public class EntityRenderState {
    public EntityRenderState() {}
    public float ageInTicks;
    public boolean isInvisible;
    public int lightCoords;
    public float partialTick;

    public static class LeashState {
    }

    public record ShadowPiece() {
    }
}
