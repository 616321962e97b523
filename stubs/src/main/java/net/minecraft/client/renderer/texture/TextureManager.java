// Stand-in for the game/loader type net.minecraft.client.renderer.texture.TextureManager: not the game, only the members the mod calls.
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public class TextureManager {
    public AbstractTexture getTexture(Identifier p0) { return null; }
    public void register(Identifier p0, AbstractTexture p1) {}
}
