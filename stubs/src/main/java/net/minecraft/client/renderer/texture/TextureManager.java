// Stand-in for the game's TextureManager (not the game): textures by id, registered or found on first use (nothing is
// uploaded).
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    /** An unregistered id gets a texture made on first use, as the game loads it from the resources (none is read). */
    public AbstractTexture getTexture(Identifier id) { return textures.computeIfAbsent(id, key -> new AbstractTexture() {}); }

    public void register(Identifier id, AbstractTexture texture) {
        AbstractTexture old = textures.put(id, texture);
        if (old != null && old != texture) old.close();
    }
}
