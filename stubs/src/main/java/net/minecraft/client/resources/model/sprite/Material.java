// Stand-in for the game's Material (not the game): a texture reference of a model.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture, boolean forceTranslucent) {
}
