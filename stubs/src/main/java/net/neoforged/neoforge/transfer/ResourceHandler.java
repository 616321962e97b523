// Stand-in for the game/loader type net.neoforged.neoforge.transfer.ResourceHandler: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface ResourceHandler<T> {
    public default int extract(int p0, T p1, int p2, TransactionContext p3) { throw new UnsupportedOperationException("stand-in: extract"); }
    public default long getAmountAsLong(int p0) { throw new UnsupportedOperationException("stand-in: getAmountAsLong"); }
    public default long getCapacityAsLong(int p0, T p1) { throw new UnsupportedOperationException("stand-in: getCapacityAsLong"); }
    public default T getResource(int p0) { throw new UnsupportedOperationException("stand-in: getResource"); }
    public default int insert(int p0, T p1, int p2, TransactionContext p3) { throw new UnsupportedOperationException("stand-in: insert"); }
    public default boolean isValid(int p0, T p1) { throw new UnsupportedOperationException("stand-in: isValid"); }
    public default int size() { throw new UnsupportedOperationException("stand-in: size"); }
}
