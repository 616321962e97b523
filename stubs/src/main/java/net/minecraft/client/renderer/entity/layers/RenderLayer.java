// Stand-in for the game's RenderLayer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;

public abstract class RenderLayer<S, M> {
    protected RenderLayer() {}
    public RenderLayer(RenderLayerParent<S,M> p0) {}
    /**
     * Null here; the game returns the parent renderer's model.
     */
    public M getParentModel() { return null; }
    protected void submit(PoseStack p0, SubmitNodeCollector p1, int p2, S p3, float p4, float p5) {}
}
