// Stand-in for the game's TextureManager (not the game): textures registered by id (nothing is uploaded).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** Null for an id nothing was registered under (the stand-in loads no texture files). */
    public AbstractTexture getTexture(Identifier id) { return textures.get(id); }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }
}
