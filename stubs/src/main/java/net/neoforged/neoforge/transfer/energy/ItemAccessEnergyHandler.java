// Stand-in for the loader's ItemAccessEnergyHandler (not the loader): energy kept in an item component; a change
// exchanges the accessed items for ones with the new amount, split evenly over the stack.
package net.neoforged.neoforge.transfer.energy;

import net.minecraft.core.component.DataComponentType;
import net.neoforged.neoforge.transfer.TransferPreconditions;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

public class ItemAccessEnergyHandler implements EnergyHandler {
    protected final ItemAccess itemAccess;
    protected final DataComponentType<Integer> energyComponent;
    protected final int capacity;

    public ItemAccessEnergyHandler(ItemAccess itemAccess, DataComponentType<Integer> energyComponent, int capacity) {
        this.itemAccess = itemAccess;
        this.energyComponent = energyComponent;
        this.capacity = capacity;
    }

    /** Energy held by one item of {@code resource}. */
    protected int getAmountFrom(ItemResource resource) { return resource.getOrDefault(energyComponent, 0); }

    /** {@code resource} holding {@code newAmount}, or an empty resource when that is impossible. */
    protected ItemResource update(ItemResource resource, int newAmount) { return resource.with(energyComponent, newAmount); }

    @Override
    public long getAmountAsLong() { return (long) itemAccess.getAmount() * getAmountFrom(itemAccess.getResource()); }

    @Override
    public long getCapacityAsLong() { return (long) itemAccess.getAmount() * capacity; }

    @Override
    public int insert(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int count = itemAccess.getAmount();
        if (count == 0) return 0;
        ItemResource resource = itemAccess.getResource();
        int current = getAmountFrom(resource);
        int perItem = (int) Math.min(amount / count, (long) capacity - current);
        return perItem > 0 ? change(resource, current + perItem, perItem, count, transaction) : 0;
    }

    @Override
    public int extract(int amount, TransactionContext transaction) {
        TransferPreconditions.checkNonNegative(amount);
        int count = itemAccess.getAmount();
        if (count == 0) return 0;
        ItemResource resource = itemAccess.getResource();
        int current = getAmountFrom(resource);
        int perItem = Math.min(amount / count, current);
        return perItem > 0 ? change(resource, current - perItem, perItem, count, transaction) : 0;
    }

    private int change(ItemResource resource, int newAmount, int perItem, int count, TransactionContext transaction) {
        ItemResource next = update(resource, newAmount);
        if (next.isEmpty()) return 0;
        return itemAccess.exchange(next, count, transaction) == count ? perItem * count : 0;
    }
}
