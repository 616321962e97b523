// Stand-in for the loader's ItemResource (not the loader): an item with its components, without a count; equal
// when item and components are equal.
package net.neoforged.neoforge.transfer.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class ItemResource implements Resource {
    public static final ItemResource EMPTY = new ItemResource(ItemStack.EMPTY);
    /** A private one-item copy; never handed out. */
    private final ItemStack stack;

    private ItemResource(ItemStack stack) { this.stack = stack; }

    public static ItemResource of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new ItemResource(stack.copyWithCount(1)); }

    public Item getItem() { return stack.getItem(); }

    @Override
    public boolean isEmpty() { return stack.isEmpty(); }

    public int getMaxStackSize() { return stack.getMaxStackSize(); }

    public ItemStack toStack() { return toStack(1); }

    public ItemStack toStack(int count) { return isEmpty() ? ItemStack.EMPTY : stack.copyWithCount(count); }

    public <D> D getOrDefault(DataComponentType<D> type, D fallback) {
        D value = stack.get(type);
        return value != null ? value : fallback;
    }

    /** This resource with {@code type} set to {@code value}. */
    public <D> ItemResource with(DataComponentType<D> type, D value) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = stack.copyWithCount(1);
        copy.set(type, value);
        return new ItemResource(copy);
    }

    @Override
    public boolean equals(Object o) { return o instanceof ItemResource r && ItemStack.isSameItemSameComponents(stack, r.stack); }

    @Override
    public int hashCode() { return getItem().hashCode(); }

    @Override
    public String toString() { return "ItemResource[" + getItem() + "]"; }
}
