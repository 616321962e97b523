// Stand-in for the game's BlockEntityRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T, S> {
    public default S createRenderState() { return null; }
    /**
     * Does nothing here; in the game the default fills the position, block state and light of the
     * render state.
     */
    public default void extractRenderState(T p0, S p1, float p2, Vec3 p3, ModelFeatureRenderer.CrumblingOverlay p4) {}
    public default void submit(S p0, PoseStack p1, SubmitNodeCollector p2, CameraRenderState p3) {}
}
