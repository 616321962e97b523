// Stand-in for the game/loader type net.neoforged.neoforge.items.IItemHandler: not the game, only the members the mod calls.
package net.neoforged.neoforge.items;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.item.ItemResource;

public interface IItemHandler {
    public default ItemStack extractItem(int p0, int p1, boolean p2) { throw new UnsupportedOperationException("stand-in: extractItem"); }
    public default int getSlotLimit(int p0) { throw new UnsupportedOperationException("stand-in: getSlotLimit"); }
    public default int getSlots() { throw new UnsupportedOperationException("stand-in: getSlots"); }
    public default ItemStack getStackInSlot(int p0) { throw new UnsupportedOperationException("stand-in: getStackInSlot"); }
    public default ItemStack insertItem(int p0, ItemStack p1, boolean p2) { throw new UnsupportedOperationException("stand-in: insertItem"); }
    public default boolean isItemValid(int p0, ItemStack p1) { throw new UnsupportedOperationException("stand-in: isItemValid"); }
    public static IItemHandler of(ResourceHandler<ItemResource> p0) { throw new UnsupportedOperationException("stand-in: of"); }
}
