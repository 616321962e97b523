// Stand-in for the game/loader type net.minecraft.client.resources.model.sprite.Material: not the game, only the members the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture, boolean forceTranslucent) {
}
