package io.github.belleto.reacademycraft.world.transfer;

import com.mojang.logging.LogUtils;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.resource.Resource;
import net.neoforged.neoforge.transfer.transaction.SnapshotJournal;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

import org.slf4j.Logger;

/**
 * Adapts legacy {@code net.neoforged.neoforge.energy.IEnergyStorage},
 * {@code IItemHandler} and {@code IFluidHandler} capabilities to the {@link EnergyHandler} /
 * {@code ResourceHandler} capability API.
 *
 * <p>The transfer-API interfaces are transactional, but the legacy ones are not, so the adapters
 * emulate transactions with snapshot journals: every insert or extract is simulated against the
 * legacy handler immediately, to report an amount that may be used, and applied to it for real
 * only when the root transaction commits — an aborted transaction applies no inner effect.</p>
 *
 * <p>{@link #energy(IEnergyStorage)}, {@link #items(IItemHandler)} and {@link #fluids(IFluidHandler)}
 * wrap a handler into a new adapter, {@code null} for a {@code null} handler; the {@code unwrap}
 * variants recover the wrapped legacy handler, {@code null} when the handler never came from the
 * matching adapter.</p>
 */
public final class LegacyTransfer {
    private static final Logger LOGGER = LogUtils.getLogger();

    private LegacyTransfer() {}

    public static EnergyHandler energy(IEnergyStorage legacy) {
        // Returns null for a null storage instead of an adapter.
        return legacy == null ? null : new EnergyAdapter(legacy);
    }

    public static ResourceHandler<ItemResource> items(IItemHandler legacy) {
        return legacy == null ? null : new ItemAdapter(legacy);
    }

    public static ResourceHandler<FluidResource> fluids(IFluidHandler legacy) {
        return legacy == null ? null : new FluidAdapter(legacy);
    }

    /** The legacy storage a transfer-API energy handler wraps, or {@code null} when not an adapter. */
    public static IEnergyStorage unwrap(EnergyHandler handler) {
        return handler instanceof EnergyAdapter a ? a.legacy : null;
    }

    /** The legacy handler a transfer-API item handler wraps, or {@code null} when not an adapter. */
    public static IItemHandler unwrapItems(ResourceHandler<ItemResource> handler) {
        return handler instanceof ItemAdapter a ? a.legacy : null;
    }

    /** The legacy handler a transfer-API fluid handler wraps, or {@code null} when not an adapter. */
    public static IFluidHandler unwrapFluids(ResourceHandler<FluidResource> handler) {
        return handler instanceof FluidAdapter a ? a.legacy : null;
    }

    /**
     * Pending FE is kept as a single signed int, applied to the storage only on root commit.
     */
    private static final class EnergyAdapter extends SnapshotJournal<Integer> implements EnergyHandler {
        final IEnergyStorage legacy;
        /** Positive while FE is pending insertion, negative while pending extraction. */
        private int pending;

        EnergyAdapter(IEnergyStorage legacy) {
            this.legacy = legacy;
        }

        @Override
        public long getAmountAsLong() {
            // The long sum cannot overflow int, and the clamp keeps the reported amount from going
            // below zero.
            return Math.max(0, (long) legacy.getEnergyStored() + pending);
        }

        @Override
        public long getCapacityAsLong() {
            return legacy.getMaxEnergyStored();
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            // Only one direction may be pending at a time, so an insert is refused while an
            // extraction is pending.
            if (amount == 0 || pending < 0) return 0;
            // Simulates the cumulative total, pending plus the new amount, and subtracts what is
            // already pending. With 30 FE pending, 50 requested and the storage accepting 60 of
            // 80, this accepts min(50, 60 - 30) = 30.
            int accepted = Math.min(amount, legacy.receiveEnergy(pending + amount, true) - pending);
            if (accepted <= 0) return 0;
            // Must run before pending changes so the snapshot holds the earlier value that an
            // abort restores.
            updateSnapshots(transaction);
            pending += accepted;
            return accepted;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonNegative(amount);
            if (amount == 0 || pending > 0) return 0;
            // Mirrors insert with pending negative. With -20 pending, 50 requested and 40 of 70
            // extractable, this accepts min(50, 40 - 20) = 20.
            int accepted = Math.min(amount, legacy.extractEnergy(-pending + amount, true) + pending);
            if (accepted <= 0) return 0;
            updateSnapshots(transaction);
            pending -= accepted;
            return accepted;
        }

        @Override
        protected Integer createSnapshot() {
            return pending;
        }

        @Override
        protected void revertToSnapshot(Integer snapshot) {
            pending = snapshot;
        }

        @Override
        protected void onRootCommit(Integer original) {
            int amount = pending;
            // Cleared before the legacy call, so amounts read afterwards come from the legacy
            // storage alone and are not counted twice.
            pending = 0;
            int done = amount > 0 ? legacy.receiveEnergy(amount, false)
                    : amount < 0 ? legacy.extractEnergy(-amount, false) : 0;
            // The transaction has already committed, so a shortfall here is only logged and cannot
            // be rolled back.
            if (done != Math.abs(amount)) {
                LOGGER.warn("Energy transfer changed between simulate and commit: {} of {}", done, amount);
            }
        }
    }

    /**
     * The shared snapshot machinery of the item and fluid adapters: the pending per-slot amounts
     * and the resources they apply to; the disposition mirrors {@link EnergyAdapter} —
     * positive while pending insertion, negative while pending extraction, and each slot allows
     * at most one transfer direction at a time.
     */
    private abstract static class SlotAdapter<R extends Resource> extends SnapshotJournal<int[]>
            implements ResourceHandler<R> {
        /** Positive while pending insertion, negative while pending extraction, per slot. */
        private final int[] pending;
        /** Resource when amount != 0. */
        private final Object[] pendingResource;

        SlotAdapter(int size) {
            pending = new int[size];
            pendingResource = new Object[size];
        }

        /** The current slot contents in resource terms, {@link Resource#isEmpty() empty} when nothing is stored. */
        abstract R current(int index);

        /**
         * Stored amount in the slot's own units, such as the item count or the fluid amount.
         */
        abstract int currentAmount(int index);

        /** Accepted amount of simulating the insertion of {@code amount}. */
        abstract int simulateInsert(int index, R resource, int amount);

        abstract int simulateExtract(int index, R resource, int amount);

        /** Accepted amount of performing a previously simulated insertion of {@code amount}. */
        abstract int commitInsert(int index, R resource, int amount);

        abstract int commitExtract(int index, R resource, int amount);

        @Override
        public int size() {
            return pending.length;
        }

        @Override
        public R getResource(int index) {
            R now = current(index);
            // an empty slot with a pending insertion reports the resource being inserted
            return now.isEmpty() && pending[index] > 0 ? (R) pendingResource[index] : now;
        }

        @Override
        public long getAmountAsLong(int index) {
            return Math.max(0, (long) currentAmount(index) + pending[index]);
        }

        @Override
        public int insert(int index, R resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // An insert is refused while an extraction is pending, or while a different resource
            // is pending insertion in this slot.
            if (amount == 0 || pending[index] < 0 || pending[index] > 0 && !resource.equals(pendingResource[index])) return 0;
            int accepted = Math.min(amount, simulateInsert(index, resource, pending[index] + amount) - pending[index]);
            if (accepted <= 0) return 0;
            updateSnapshots(transaction);
            pending[index] += accepted;
            // pendingResource is not snapshotted. It is read only while the slot's amount is
            // non-zero, and every non-zero amount set its resource in the same call.
            pendingResource[index] = resource;
            return accepted;
        }

        @Override
        public int extract(int index, R resource, int amount, TransactionContext transaction) {
            TransferPreconditions.checkNonEmptyNonNegative(resource, amount);
            // Legacy extraction takes no resource, so the requested resource must match what the
            // slot holds now.
            if (amount == 0 || pending[index] > 0 || !resource.equals(current(index))) return 0;
            int accepted = Math.min(amount, simulateExtract(index, resource, -pending[index] + amount) + pending[index]);
            if (accepted <= 0) return 0;
            updateSnapshots(transaction);
            pending[index] -= accepted;
            pendingResource[index] = resource;
            return accepted;
        }

        /** Pending insertions of {@code resource} in the slots other than {@code index}. */
        int pendingFillsElsewhere(int index, R resource) {
            long total = 0;
            for (int i = 0; i < pending.length; i++) {
                if (i != index && pending[i] > 0 && resource.equals(pendingResource[i])) total += pending[i];
            }
            return (int) Math.min(Integer.MAX_VALUE, total);
        }

        @Override
        protected int[] createSnapshot() {
            // A copy, since the live array keeps changing. revertToSnapshot copies back into that
            // same final array.
            return pending.clone();
        }

        @Override
        protected void revertToSnapshot(int[] snapshot) {
            System.arraycopy(snapshot, 0, pending, 0, pending.length);
        }

        @Override
        protected void onRootCommit(int[] original) {
            // Slots are applied one by one in index order. A shortfall in one slot does not stop
            // the others.
            for (int i = 0; i < pending.length; i++) {
                int amount = pending[i];
                pending[i] = 0;
                if (amount == 0) continue;
                R resource = (R) pendingResource[i];
                int done = amount > 0 ? commitInsert(i, resource, amount) : commitExtract(i, resource, -amount);
                if (done != Math.abs(amount)) {
                    LOGGER.warn("Transfer of {} changed between simulate and commit: {} of {}", resource, done, amount);
                }
            }
        }
    }

    private static final class ItemAdapter extends SlotAdapter<ItemResource> {
        final IItemHandler legacy;

        ItemAdapter(IItemHandler legacy) {
            // The pending arrays are sized once from the slot count at wrap time.
            super(legacy.getSlots());
            this.legacy = legacy;
        }

        @Override
        ItemResource current(int index) {
            return ItemResource.of(legacy.getStackInSlot(index));
        }

        @Override
        int currentAmount(int index) {
            return legacy.getStackInSlot(index).getCount();
        }

        @Override
        int simulateInsert(int index, ItemResource resource, int amount) {
            // insertItem returns the remainder that did not fit. Inserting 64 with 16 returned
            // gives 48 accepted.
            return amount - legacy.insertItem(index, resource.toStack(amount), true).getCount();
        }

        @Override
        int simulateExtract(int index, ItemResource resource, int amount) {
            // The resource goes unused here; insert and extract check it before this call.
            return legacy.extractItem(index, amount, true).getCount();
        }

        @Override
        int commitInsert(int index, ItemResource resource, int amount) {
            return amount - legacy.insertItem(index, resource.toStack(amount), false).getCount();
        }

        @Override
        int commitExtract(int index, ItemResource resource, int amount) {
            return legacy.extractItem(index, amount, false).getCount();
        }

        @Override
        public long getCapacityAsLong(int index, ItemResource resource) {
            // An empty resource reports the bare slot limit. Otherwise the item's max stack size
            // also caps the result.
            return resource.isEmpty() ? legacy.getSlotLimit(index) : Math.min(legacy.getSlotLimit(index), resource.getMaxStackSize());
        }

        @Override
        public boolean isValid(int index, ItemResource resource) {
            ItemStack stack = resource.toStack();
            return legacy.isItemValid(index, stack);
        }
    }

    private static final class FluidAdapter extends SlotAdapter<FluidResource> {
        final IFluidHandler legacy;

        FluidAdapter(IFluidHandler legacy) {
            super(legacy.getTanks());
            this.legacy = legacy;
        }

        @Override
        FluidResource current(int index) {
            return FluidResource.of(legacy.getFluidInTank(index));
        }

        @Override
        int currentAmount(int index) {
            return legacy.getFluidInTank(index).getAmount();
        }

        @Override
        int simulateInsert(int index, FluidResource resource, int amount) {
            // fill and drain take no tank index, so the legacy handler chooses the tank. Pending
            // fills of the same fluid in other slots land in that same handler, so they are
            // simulated together with this one and then subtracted.
            int others = pendingFillsElsewhere(index, resource);
            int total = (int) Math.min(Integer.MAX_VALUE, (long) others + amount);
            return legacy.fill(resource.toStack(total), IFluidHandler.FluidAction.SIMULATE) - others;
        }

        @Override
        int simulateExtract(int index, FluidResource resource, int amount) {
            return legacy.drain(resource.toStack(amount), IFluidHandler.FluidAction.SIMULATE).getAmount();
        }

        @Override
        int commitInsert(int index, FluidResource resource, int amount) {
            return legacy.fill(resource.toStack(amount), IFluidHandler.FluidAction.EXECUTE);
        }

        @Override
        int commitExtract(int index, FluidResource resource, int amount) {
            return legacy.drain(resource.toStack(amount), IFluidHandler.FluidAction.EXECUTE).getAmount();
        }

        @Override
        public long getCapacityAsLong(int index, FluidResource resource) {
            return legacy.getTankCapacity(index);
        }

        @Override
        public boolean isValid(int index, FluidResource resource) {
            // Only the fluid type matters for validity, and a one-unit stack is not empty.
            FluidStack stack = resource.toStack(1);
            return legacy.isFluidValid(index, stack);
        }
    }
}
