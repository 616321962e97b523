// Stand-in for the game's EntityRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.resources.Identifier;

public abstract class EntityRenderer<T, S> {
    protected EntityRenderer() {}
    public EntityRenderer(EntityRendererProvider.Context p0) {}
    protected S createRenderState() { return null; }
    /**
     * Copies nothing here; the game fills age, light and invisibility from the entity.
     */
    public void extractRenderState(T p0, S p1, float p2) {}
    protected float getShadowRadius(S p0) { return 0F; }
    protected Identifier getTextureLocation(S p0) { return null; }
    public void submit(S p0, PoseStack p1, SubmitNodeCollector p2, CameraRenderState p3) {}
}
