// Stand-in for the game/loader type net.neoforged.neoforge.transfer.energy.EnergyHandler: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    public default int extract(int p0, TransactionContext p1) { throw new UnsupportedOperationException("stand-in: extract"); }
    public default long getAmountAsLong() { throw new UnsupportedOperationException("stand-in: getAmountAsLong"); }
    public default long getCapacityAsLong() { throw new UnsupportedOperationException("stand-in: getCapacityAsLong"); }
    public default int insert(int p0, TransactionContext p1) { throw new UnsupportedOperationException("stand-in: insert"); }
}
