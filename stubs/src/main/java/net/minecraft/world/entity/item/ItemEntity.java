// Stand-in for the game/loader type net.minecraft.world.entity.item.ItemEntity: not the game, only the members the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public class ItemEntity extends Entity {
    public static boolean areMergable(ItemStack p0, ItemStack p1) { throw new UnsupportedOperationException("stand-in: areMergable"); }
    public static ItemStack merge(ItemStack p0, ItemStack p1, int p2) { throw new UnsupportedOperationException("stand-in: merge"); }
}
