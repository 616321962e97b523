// Stand-in for the game/loader type net.minecraft.client.renderer.feature.FeatureFrameContext: not the game, only the members the mod calls.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.StagedVertexBuffer;

public class FeatureFrameContext {
    public StagedVertexBuffer stagedVertexBuffer() { return null; }
}
