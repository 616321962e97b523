// Stand-in for the game/loader type net.minecraft.world.item.enchantment.EnchantmentEffectComponents: not the game, only the members the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public interface EnchantmentEffectComponents {
    static DataComponentType<?> PREVENT_ARMOR_CHANGE = null;
}
