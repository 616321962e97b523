/*
 * Adapts entity renderers to the split extract-and-submit render flow. extractRenderState stores
 * the live entity in the per-entity State. submit then hands that entity, the partial tick and the
 * packed light to the subclass's render method. Subclasses implement only render.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Submits per-entity geometry through a direct render call on the entity
 * kept in the render state.
 */
public abstract class LegacyEntityRenderer<E extends Entity>
        extends EntityRenderer<E, LegacyEntityRenderer.State<E>> {

    public static final class State<E extends Entity> extends EntityRenderState {
        /**
         * Written during extraction and read back in submit, so submit relies on
         * extractRenderState having run first for the same state.
         */
        E entity;
    }

    protected LegacyEntityRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    protected abstract void render(E entity, float partialTick, PoseStack pose,
            SubmitNodeCollector collector, int light);

    @Override
    public State<E> createRenderState() {
        return new State<>();
    }

    @Override
    public void extractRenderState(E entity, State<E> state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.entity = entity;
    }

    @Override
    public void submit(State<E> state, PoseStack pose, SubmitNodeCollector collector,
            CameraRenderState camera) {
        // Subclass geometry is submitted first, then the base renderer's own submission runs.
        render(state.entity, state.partialTick, pose, collector, state.lightCoords);
        super.submit(state, pose, collector, camera);
    }
}
