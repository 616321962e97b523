// Stand-in for the game's SubmitNodeCollection (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer;

import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;

public abstract class SubmitNodeCollection {
    public FeatureRenderPhase<?> afterTerrain;
    public FeatureRenderPhase<?> translucentCustomGeometry;
}
