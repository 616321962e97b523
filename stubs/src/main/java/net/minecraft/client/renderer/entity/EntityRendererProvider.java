// Stand-in for the game's EntityRendererProvider (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity;


public interface EntityRendererProvider<T> {
    EntityRenderer<T, ?> create(EntityRendererProvider.Context ctx);

    public static class Context {
    }
}
