/*
 * Defines the FE battery item and a stack-backed IEnergyStorage that the portable developer
 * reuses. The view keeps no charge of its own. Every read takes the stack's ENERGY_FE component,
 * clamped into 0..capacity, and every committed receive or extract writes the new total back, so
 * several views of one stack stay consistent.
 */
package io.github.belleto.reacademycraft.world.item;

import io.github.belleto.reacademycraft.world.AcademyComponents;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** A portable FE battery; the charge lives on the stack in {@link AcademyComponents#ENERGY_FE}. */
public class EnergyUnit extends Item {
    public static final int CAPACITY = 100_000;

    public EnergyUnit(Properties properties) {
        super(properties);
    }

    public static IEnergyStorage energyStorage(ItemStack stack) {
        return storage(stack, CAPACITY);
    }

    /** A view of the stack's stored FE, clamped to {@code capacity}; each call reads the stack afresh. */
    static IEnergyStorage storage(ItemStack stack, int capacity) {
        return new IEnergyStorage() {
            @Override
            public int receiveEnergy(int maxReceive, boolean simulate) {
                // A negative request counts as zero, and the amount is capped by the free room.
                // For example, with capacity 100,000, 99,000 stored and maxReceive 5,000, the view
                // accepts 1,000.
                return move(Math.min(Math.max(0, maxReceive), capacity - getEnergyStored()), simulate);
            }

            @Override
            public int extractEnergy(int maxExtract, boolean simulate) {
                // The extraction goes to move as a negative delta and is negated back, so the
                // caller gets a non-negative amount no larger than what is stored.
                return -move(-Math.min(Math.max(0, maxExtract), getEnergyStored()), simulate);
            }

            @Override
            public int getEnergyStored() {
                return Math.clamp(stack.getOrDefault(AcademyComponents.ENERGY_FE.get(), 0), 0, capacity);
            }

            @Override
            public int getMaxEnergyStored() {
                return capacity;
            }

            private int move(int delta, boolean simulate) {
                // Simulated moves and zero deltas leave the stack untouched. The write adds to the
                // clamped stored value, so an out-of-range component is brought back into range on
                // the first real move.
                if (!simulate && delta != 0) stack.set(AcademyComponents.ENERGY_FE.get(), getEnergyStored() + delta);
                return delta;
            }
        };
    }
}
