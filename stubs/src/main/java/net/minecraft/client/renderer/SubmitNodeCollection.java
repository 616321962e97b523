// Stand-in for the game/loader type net.minecraft.client.renderer.SubmitNodeCollection: not the game, only the members the mod calls.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;

public abstract class SubmitNodeCollection {
    public FeatureRenderPhase<?> afterTerrain;
    public FeatureRenderPhase<?> translucentCustomGeometry;
}
