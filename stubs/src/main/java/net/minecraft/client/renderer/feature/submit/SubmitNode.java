// Stand-in for the game's SubmitNode (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;

public interface SubmitNode {
    public default FeatureRendererType<?> featureType() { return null; }
}
