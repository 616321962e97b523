// Stand-in for the game's ItemEntity (not the game): a dropped stack, and the rules for merging dropped stacks.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        item = stack;
    }

    public ItemStack getItem() { return item; }
    public void setItem(ItemStack stack) { item = stack; }

    /** Falls with gravity and drag; an emptied stack disappears. */
    @Override
    public void tick() {
        super.tick();
        if (item.isEmpty()) {
            discard();
            return;
        }
        // Only gravity and air drag; the game's item also floats in water, slows with block
        // friction on the ground, merges with nearby items and despawns after 6000 ticks.
        if (!isNoGravity()) setDeltaMovement(getDeltaMovement().add(0, -0.04, 0));
        move(getDeltaMovement());
        setDeltaMovement(getDeltaMovement().multiply(0.98, 0.98, 0.98));
    }

    /** Whether {@code origin} fits entirely onto {@code destination}. */
    public static boolean areMergable(ItemStack destination, ItemStack origin) {
        return origin.getCount() + destination.getCount() <= origin.getMaxStackSize()
                && ItemStack.isSameItemSameComponents(destination, origin);
    }

    /** Moves as much of {@code origin} as fits (up to {@code maxCount}) onto a copy of {@code destination}. */
    public static ItemStack merge(ItemStack destination, ItemStack origin, int maxCount) {
        int moved = Math.min(Math.min(destination.getMaxStackSize(), maxCount) - destination.getCount(), origin.getCount());
        ItemStack result = destination.copyWithCount(destination.getCount() + moved);
        origin.shrink(moved);
        return result;
    }
}
