// Stand-in for the game/loader type net.neoforged.neoforge.transfer.item.ItemResource: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static ItemResource EMPTY = null;
    public int getMaxStackSize() { throw new UnsupportedOperationException("stand-in: getMaxStackSize"); }
    public boolean isEmpty() { throw new UnsupportedOperationException("stand-in: isEmpty"); }
    public static ItemResource of(ItemStack p0) { throw new UnsupportedOperationException("stand-in: of"); }
    public ItemStack toStack() { throw new UnsupportedOperationException("stand-in: toStack"); }
    public ItemStack toStack(int p0) { throw new UnsupportedOperationException("stand-in: toStack"); }
}
