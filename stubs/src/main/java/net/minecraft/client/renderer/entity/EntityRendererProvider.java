// Stand-in for the game/loader type net.minecraft.client.renderer.entity.EntityRendererProvider: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity;


public interface EntityRendererProvider<T> {
    EntityRenderer<T, ?> create(EntityRendererProvider.Context ctx);

    public static class Context {
    }
}
