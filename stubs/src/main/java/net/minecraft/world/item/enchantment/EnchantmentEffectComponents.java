// Stand-in for the game's enchantment effect components (not the game): the effect kinds the mod asks about.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public interface EnchantmentEffectComponents {
    DataComponentType<?> PREVENT_ARMOR_CHANGE = DataComponentType.builder().build();
}
