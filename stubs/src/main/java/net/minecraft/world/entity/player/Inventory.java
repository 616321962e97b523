// Stand-in for the game/loader type net.minecraft.world.entity.player.Inventory: not the game, only the members the mod calls.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static int SLOT_OFFHAND = 0;
    public ItemStack getItem(int p0) { throw new UnsupportedOperationException("stand-in: getItem"); }
    public NonNullList<ItemStack> getNonEquipmentItems() { throw new UnsupportedOperationException("stand-in: getNonEquipmentItems"); }
    public ItemStack getSelectedItem() { throw new UnsupportedOperationException("stand-in: getSelectedItem"); }
    public int getSelectedSlot() { throw new UnsupportedOperationException("stand-in: getSelectedSlot"); }
    public static int getSelectionSize() { throw new UnsupportedOperationException("stand-in: getSelectionSize"); }
    public void setChanged() {}
    public void setItem(int p0, ItemStack p1) {}
}
