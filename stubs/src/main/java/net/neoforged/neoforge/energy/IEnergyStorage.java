// Stand-in for the loader's legacy IEnergyStorage (not the loader): the boolean-simulate energy API, and a view of
// the transactional EnergyHandler in it.
package net.neoforged.neoforge.energy;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.transaction.Transaction;

/**
 * The loader's interface also declares canExtract and canReceive, which this stub leaves out.
 */
public interface IEnergyStorage {
    /** Adds up to {@code maxReceive}; returns the amount accepted (only computed when {@code simulate}). */
    int receiveEnergy(int maxReceive, boolean simulate);

    int extractEnergy(int maxExtract, boolean simulate);

    int getEnergyStored();

    int getMaxEnergyStored();

    static IEnergyStorage of(EnergyHandler handler) {
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int maxReceive, boolean simulate) {
                try (Transaction tx = Transaction.openRoot()) {
                    int done = handler.insert(Math.max(0, maxReceive), tx);
                    if (!simulate) tx.commit();
                    return done;
                }
            }

            @Override
            public int extractEnergy(int maxExtract, boolean simulate) {
                try (Transaction tx = Transaction.openRoot()) {
                    int done = handler.extract(Math.max(0, maxExtract), tx);
                    if (!simulate) tx.commit();
                    return done;
                }
            }

            @Override
            public int getEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, handler.getAmountAsLong()); }

            @Override
            public int getMaxEnergyStored() { return (int) Math.min(Integer.MAX_VALUE, handler.getCapacityAsLong()); }
        };
    }
}
