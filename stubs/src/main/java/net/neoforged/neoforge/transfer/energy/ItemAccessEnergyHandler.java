// Stand-in for the game/loader type net.neoforged.neoforge.transfer.energy.ItemAccessEnergyHandler: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccessEnergyHandler implements EnergyHandler {
    protected ItemAccessEnergyHandler() {}
    public ItemAccessEnergyHandler(ItemAccess p0, DataComponentType<Integer> p1, int p2) {}
    public ItemAccess itemAccess;
    public int extract(int p0, TransactionContext p1) { throw new UnsupportedOperationException("stand-in: extract"); }
    protected int getAmountFrom(ItemResource p0) { throw new UnsupportedOperationException("stand-in: getAmountFrom"); }
    public long getCapacityAsLong() { throw new UnsupportedOperationException("stand-in: getCapacityAsLong"); }
    public int insert(int p0, TransactionContext p1) { throw new UnsupportedOperationException("stand-in: insert"); }
    protected ItemResource update(ItemResource p0, int p1) { throw new UnsupportedOperationException("stand-in: update"); }
}
