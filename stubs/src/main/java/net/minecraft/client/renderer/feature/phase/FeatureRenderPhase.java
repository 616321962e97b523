// Stand-in for the game/loader type net.minecraft.client.renderer.feature.phase.FeatureRenderPhase: not the game, only the members the mod calls.
package net.minecraft.client.renderer.feature.phase;


public interface FeatureRenderPhase<T> {
    public default void submit(T p0) {}
}
