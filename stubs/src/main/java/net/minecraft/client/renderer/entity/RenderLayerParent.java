// Stand-in for the game/loader type net.minecraft.client.renderer.entity.RenderLayerParent: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity;


public interface RenderLayerParent<S, M> {
}
