// Stand-in for the game's FeatureRenderPhase (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.feature.phase;


public interface FeatureRenderPhase<T> {
    public default void submit(T p0) {}
}
