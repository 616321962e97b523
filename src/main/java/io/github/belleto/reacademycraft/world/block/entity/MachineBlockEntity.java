/*
 * Gives every machine up to three stores: an FE buffer, an item handler and a fluid tank, each
 * built in the constructor or left null. Each store's change hook calls the block entity's
 * setChanged, so any real change marks the block for saving. The capability getters return the
 * same store whatever side is asked. Saving and loading handle each store that exists under its
 * own child key.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.energy.EnergyStorage;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.fluids.capability.templates.FluidTank;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * The storage every machine shares: an FE buffer, item slots and a fluid tank, each left out (null)
 * when the machine has none. The same handler answers every side; the capability registrations
 * decide which of them a block type exposes. All three are saved with the block.
 */
public abstract class MachineBlockEntity extends BlockEntity {
    protected final @Nullable EnergyStorage energy;
    protected final @Nullable ItemStackHandler items;
    protected final @Nullable FluidTank tank;

    /** A capacity or slot count of 0 leaves that storage out; a null fluid filter means no tank. */
    protected MachineBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int energyCapacity,
            int slots, int tankCapacity, @Nullable Predicate<FluidStack> fluids) {
        super(type, pos, state);
        // Both energy overrides pass the amount actually moved to `changed`, which returns it
        // unaltered to the caller.
        energy = energyCapacity <= 0 ? null : new EnergyStorage(energyCapacity) {
            @Override
            public int receiveEnergy(int maxReceive, boolean simulate) {
                return changed(super.receiveEnergy(maxReceive, simulate), simulate);
            }

            @Override
            public int extractEnergy(int maxExtract, boolean simulate) {
                return changed(super.extractEnergy(maxExtract, simulate), simulate);
            }
        };
        // onContentsChanged fires for each slot whose contents change.
        items = slots <= 0 ? null : new ItemStackHandler(slots) {
            @Override
            protected void onContentsChanged(int slot) {
                setChanged();
            }
        };
        // Whether a tank exists depends only on the filter, which also decides which fluids the
        // tank accepts. A non-null filter with capacity 0 still gives a tank.
        tank = fluids == null ? null : new FluidTank(tankCapacity, fluids) {
            @Override
            protected void onContentsChanged() {
                setChanged();
            }
        };
    }

    /** Marks the block for saving when a real (not simulated) transfer moved something. */
    private int changed(int moved, boolean simulate) {
        // A simulated transfer, or one that moved nothing, leaves the block unmarked, so probing
        // for room does not cause a save.
        if (moved > 0 && !simulate) setChanged();
        return moved;
    }

    /**
     * The side is ignored. Null means this machine has no FE buffer.
     */
    public @Nullable IEnergyStorage energyCapability(@Nullable Direction side) {
        return energy;
    }

    public @Nullable IItemHandler itemCapability(@Nullable Direction side) {
        return items;
    }

    public @Nullable IFluidHandler fluidCapability(@Nullable Direction side) {
        return tank;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Each store writes under its own child, so the stores' data does not collide.
        if (energy != null) energy.serialize(output.child("energy"));
        if (items != null) items.serialize(output.child("items"));
        if (tank != null) tank.serialize(output.child("tank"));
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // childOrEmpty supplies empty input when a child is missing, so a store absent from the
        // saved data is read from empty data rather than failing.
        if (energy != null) energy.deserialize(input.childOrEmpty("energy"));
        if (items != null) items.deserialize(input.childOrEmpty("items"));
        if (tank != null) tank.deserialize(input.childOrEmpty("tank"));
    }
}
