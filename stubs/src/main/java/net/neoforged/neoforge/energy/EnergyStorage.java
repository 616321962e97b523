// Stand-in for the loader's EnergyStorage (not the loader): an FE buffer of a fixed capacity, saved as "energy".
package net.neoforged.neoforge.energy;

import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected final int capacity;

    public EnergyStorage(int capacity) { this.capacity = capacity; }

    @Override
    public int receiveEnergy(int maxReceive, boolean simulate) {
        int received = Math.clamp(capacity - energy, 0, Math.max(0, maxReceive));
        if (!simulate) energy += received;
        return received;
    }

    @Override
    public int extractEnergy(int maxExtract, boolean simulate) {
        int extracted = Math.clamp(energy, 0, Math.max(0, maxExtract));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    @Override public int getEnergyStored() { return energy; }
    @Override public int getMaxEnergyStored() { return capacity; }

    public void serialize(ValueOutput output) { output.putInt("energy", energy); }

    public void deserialize(ValueInput input) { energy = Math.clamp(input.getIntOr("energy", 0), 0, capacity); }
}
