// Stand-in for the game/loader type net.minecraft.client.renderer.feature.submit.SubmitNode: not the game, only the members the mod calls.
package net.minecraft.client.renderer.feature.submit;

import net.minecraft.client.renderer.feature.FeatureRendererType;

public interface SubmitNode {
    public default FeatureRendererType<?> featureType() { return null; }
}
