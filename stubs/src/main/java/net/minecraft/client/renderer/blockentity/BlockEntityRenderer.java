// Stand-in for the game/loader type net.minecraft.client.renderer.blockentity.BlockEntityRenderer: not the game, only the members the mod calls.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T, S> {
    public default S createRenderState() { return null; }
    public default void extractRenderState(T p0, S p1, float p2, Vec3 p3, ModelFeatureRenderer.CrumblingOverlay p4) {}
    public default void submit(S p0, PoseStack p1, SubmitNodeCollector p2, CameraRenderState p3) {}
}
