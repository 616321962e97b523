// Stand-in for the game/loader type net.minecraft.client.renderer.texture.TextureAtlas: not the game, only the members the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureAtlas {
    public static Identifier LOCATION_BLOCKS = null;
}
