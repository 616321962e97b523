// Stand-in for the game/loader type net.neoforged.neoforge.energy.IEnergyStorage: not the game, only the members the mod calls.
package net.neoforged.neoforge.energy;

import net.neoforged.neoforge.transfer.energy.EnergyHandler;

public interface IEnergyStorage {
    public default int extractEnergy(int p0, boolean p1) { throw new UnsupportedOperationException("stand-in: extractEnergy"); }
    public default int getEnergyStored() { throw new UnsupportedOperationException("stand-in: getEnergyStored"); }
    public default int getMaxEnergyStored() { throw new UnsupportedOperationException("stand-in: getMaxEnergyStored"); }
    public static IEnergyStorage of(EnergyHandler p0) { throw new UnsupportedOperationException("stand-in: of"); }
    public default int receiveEnergy(int p0, boolean p1) { throw new UnsupportedOperationException("stand-in: receiveEnergy"); }
}
