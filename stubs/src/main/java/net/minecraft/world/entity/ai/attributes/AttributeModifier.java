// Stand-in for the game/loader type net.minecraft.world.entity.ai.attributes.AttributeModifier: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.resources.Identifier;

public record AttributeModifier(Identifier id, double amount, AttributeModifier.Operation operation) {

    public enum Operation {
        ADD_MULTIPLIED_TOTAL, ADD_VALUE;
    }
}
