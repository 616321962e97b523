// Stand-in for the game's EnchantmentHelper (not the game): enchantment queries on stacks.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public class EnchantmentHelper {
    /** Whether an enchantment on the stack has this effect; the stand-in has no enchantments, so none has. */
    public static boolean has(ItemStack stack, DataComponentType<?> effect) {
        return false;
    }
}
