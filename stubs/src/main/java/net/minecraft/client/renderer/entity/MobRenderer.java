// Stand-in for the game/loader type net.minecraft.client.renderer.entity.MobRenderer: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity;


public abstract class MobRenderer<T, S, M> extends LivingEntityRenderer<T, S, M> {
    protected MobRenderer() {}
    public MobRenderer(EntityRendererProvider.Context p0, M p1, float p2) {}
}
