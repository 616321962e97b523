// Stand-in for the game/loader type net.minecraft.world.item.enchantment.EnchantmentHelper: not the game, only the members the mod calls.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    public static boolean has(ItemStack p0, DataComponentType<?> p1) { throw new UnsupportedOperationException("stand-in: has"); }
}
