// Stand-in for the game/loader type net.minecraft.client.renderer.texture.TextureAtlasSprite: not the game, only the members the mod calls.
package net.minecraft.client.renderer.texture;


public class TextureAtlasSprite {
}
