// Stand-in for the game/loader type net.neoforged.neoforge.transfer.access.ItemAccess: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.access;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.item.ItemResource;

public interface ItemAccess {
    public static ItemAccess forStack(ItemStack p0) { throw new UnsupportedOperationException("stand-in: forStack"); }
    public default int getAmount() { throw new UnsupportedOperationException("stand-in: getAmount"); }
    public default ItemResource getResource() { throw new UnsupportedOperationException("stand-in: getResource"); }
}
