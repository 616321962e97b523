/*
 * Adapts the extract-then-submit block entity renderer contract to one classic render method.
 * Extraction stores a reference to the block entity and the partial tick in the state, and submit
 * passes them to render together with the state's light value and no overlay. Because the state
 * holds the live block entity rather than copied fields, render reads its values at submit time.
 * Subclasses implement only render.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Base class for custom {@link net.minecraft.client.renderer.blockentity.BlockEntityRenderer}
 * implementations that draw through {@link SubmitNodeCollector} with classic pose-stack drawing.
 */
public abstract class LegacyBlockEntityRenderer<T extends BlockEntity> implements BlockEntityRenderer<T, LegacyBlockEntityRenderer.State<T>> {

    @Override
    public State<T> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(T tile, State<T> state, float partialTicks, Vec3 cameraPosition, ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        // The super call fills the base state, including the lightCoords that submit passes on.
        BlockEntityRenderer.super.extractRenderState(tile, state, partialTicks, cameraPosition, crumblingOverlay);
        state.tile = tile;
        state.partialTick = partialTicks;
    }

    /**
     * Called from submit with combinedOverlay fixed at OverlayTexture.NO_OVERLAY, so the crumbling
     * overlay given to extraction is not passed on.
     */
    protected abstract void render(T tile, float partialTick, PoseStack poseStack, SubmitNodeCollector bufferSource, int combinedLight, int combinedOverlay);

    public static final class State<T extends BlockEntity> extends BlockEntityRenderState {

        T tile;
        float partialTick;
    }

    @Override
    public void submit(State<T> state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
        // Renamed inputs: the collector arrives as bufferSource, and state.lightCoords becomes
        // combinedLight.
        this.render(state.tile, state.partialTick, poseStack, collector, state.lightCoords, OverlayTexture.NO_OVERLAY);
    }
}
