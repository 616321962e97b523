// Stand-in for the game/loader type net.minecraft.client.renderer.feature.FeatureRendererType: not the game, only the members the mod calls.
package net.minecraft.client.renderer.feature;


public final class FeatureRendererType<T> {
    public static <T> FeatureRendererType<T> create(String p0) { return null; }
}
