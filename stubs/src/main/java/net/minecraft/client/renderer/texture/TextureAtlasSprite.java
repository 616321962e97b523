// Stand-in for the game's TextureAtlasSprite (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.texture;


public class TextureAtlasSprite {
}
