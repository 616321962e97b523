// Stand-in for the game's ModelFeatureRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.feature;


public class ModelFeatureRenderer {

    public record CrumblingOverlay() {
    }
}
