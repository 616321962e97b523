// Stand-in for the game's MobRenderer (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity;


public abstract class MobRenderer<T, S, M> extends LivingEntityRenderer<T, S, M> {
    protected MobRenderer() {}
    /**
     * The model and shadow radius are dropped here.
     */
    public MobRenderer(EntityRendererProvider.Context p0, M p1, float p2) {}
}
