// Stand-in for the loader's EnergyHandler (not the loader): a single energy buffer with transactional insert/extract.
package net.neoforged.neoforge.transfer.energy;

import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public interface EnergyHandler {
    long getAmountAsLong();

    long getCapacityAsLong();

    /** Inserts up to {@code amount}; returns how much was accepted. */
    int insert(int amount, TransactionContext transaction);

    /** Extracts up to {@code amount}; returns how much was taken. */
    int extract(int amount, TransactionContext transaction);
}
