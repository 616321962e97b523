// Stand-in for the game's RenderLayerParent (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity;


public interface RenderLayerParent<S, M> {
}
