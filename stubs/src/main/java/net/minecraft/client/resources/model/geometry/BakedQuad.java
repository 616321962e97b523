// Stand-in for the game/loader type net.minecraft.client.resources.model.geometry.BakedQuad: not the game, only the members the mod calls.
package net.minecraft.client.resources.model.geometry;


public record BakedQuad() {
}
