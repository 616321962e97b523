// Stand-in for the game/loader type net.minecraft.client.renderer.feature.ModelFeatureRenderer: not the game, only the members the mod calls.
package net.minecraft.client.renderer.feature;


public class ModelFeatureRenderer {

    public record CrumblingOverlay() {
    }
}
