// Stand-in for the game's LivingEntityRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;

public abstract class LivingEntityRenderer<T, S, M> extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    public boolean addLayer(RenderLayer<S,M> p0) { return false; }
    /**
     * Always 0 here; the game gives OverlayTexture.NO_OVERLAY, pack(0, 10) = 10 << 16, when
     * nothing flashes.
     */
    public static int getOverlayCoords(LivingEntityRenderState p0, float p1) { return 0; }
    protected RenderType getRenderType(S p0, boolean p1, boolean p2, boolean p3) { return null; }
    protected void scale(S p0, PoseStack p1) {}
}
