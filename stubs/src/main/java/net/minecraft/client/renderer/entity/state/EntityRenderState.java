// Stand-in for the game's EntityRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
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
