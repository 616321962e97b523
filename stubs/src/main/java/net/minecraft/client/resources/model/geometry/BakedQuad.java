// Stand-in for the game's BakedQuad (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.resources.model.geometry;


public record BakedQuad() {
}
