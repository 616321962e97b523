// Stand-in for the game's FeatureFrameContext (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.feature;

import net.minecraft.client.renderer.StagedVertexBuffer;

public class FeatureFrameContext {
    public StagedVertexBuffer stagedVertexBuffer() { return null; }
}
