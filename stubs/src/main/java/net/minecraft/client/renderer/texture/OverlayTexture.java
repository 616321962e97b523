// Stand-in for the game/loader type net.minecraft.client.renderer.texture.OverlayTexture: not the game, only the members the mod calls.
package net.minecraft.client.renderer.texture;


public class OverlayTexture {
    public static int NO_OVERLAY = 0;
    public static int pack(int p0, int p1) { return 0; }
}
