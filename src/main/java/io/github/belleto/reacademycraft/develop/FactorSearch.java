package io.github.belleto.reacademycraft.develop;

import io.github.belleto.reacademycraft.skill.AbilityCategory;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Finds a category item in the hands or the inventory.
 *
 * <p>Search order: main hand, offhand, hotbar, rest of the inventory. A category equal to the
 * skipped one is not returned, but is remembered for the result.</p>
 */
public final class FactorSearch {

    private FactorSearch() {}

    /** Where a factor was found. */
    public enum Place {
        MAIN_HAND,
        OFF_HAND,
        HOTBAR,
        INVENTORY;

        public boolean validIndex(int index) {
            return switch (this) {
                // MAIN_HAND and HOTBAR indices are hotbar slots. An INVENTORY index counts from
                // the first slot after the hotbar, so 0 to 26.
                case MAIN_HAND, HOTBAR -> index >= 0 && index < Inventory.getSelectionSize();
                case OFF_HAND -> index == 0;
                case INVENTORY -> index >= 0 && index < 9 * 3;
            };
        }
    }

    /**
     * A located factor. The category is resolved once at search time.
     */
    public record Found(Place place, int index, ItemStack stack, AbilityCategory category) {

        /**
         * @return whether this is the same item, still there.
         *
         * <p>Identity rather than comparison.</p>
         */
        public boolean present(Player player) {
            // This compares references, so a stack that was moved or replaced counts as gone, even
            // if an equal one is there now.
            return !stack.isEmpty() && at(player, place, index) == stack;
        }

        /**
         * @return whether this is the same item and it still reads the same category.
         */
        public boolean holds(Player player) {
            // The category is read again by id, so a stack whose data changed since the search no
            // longer holds.
            AbilityCategory now = AbilityCategory.byFactor(stack);
            return present(player) && now != null && now.id().equals(category.id());
        }

        /**
         * Take one factor from the stack.
         */
        public void consumeOne(Player player) {
            // This does nothing once the stack is gone or replaced.
            if (!present(player)) {
                return;
            }
            stack.shrink(1);
            player.getInventory().setChanged();
        }

        /** Remove the whole stack. */
        public void clear(Player player) {
            if (!present(player)) {
                return;
            }
            Inventory inventory = player.getInventory();
            switch (place) {
                case MAIN_HAND, HOTBAR -> inventory.setItem(index, ItemStack.EMPTY);
                case OFF_HAND -> inventory.setItem(Inventory.SLOT_OFFHAND, ItemStack.EMPTY);
                // The INVENTORY index is shifted past the hotbar. With a selection size of 9,
                // index 0 is slot 9.
                case INVENTORY -> inventory.setItem(Inventory.getSelectionSize() + index, ItemStack.EMPTY);
            }
            inventory.setChanged();
        }
    }

    /**
     * Outcome of a search; {@code sameOnly} is set when nothing was found but the skipped
     * category was seen.
     */
    public record Result(@Nullable Found found, boolean sameOnly) {
    }

    public static Result search(Player player, @Nullable Identifier skip) {
        Inventory inventory = player.getInventory();
        int selected = inventory.getSelectedSlot();
        // Using an array lets check() report that it saw the skipped category.
        boolean[] sawSame = {false};
        Found found = check(inventory.getSelectedItem(), Place.MAIN_HAND, selected, skip, sawSame);
        if (found == null) {
            found = check(inventory.getItem(Inventory.SLOT_OFFHAND), Place.OFF_HAND, 0, skip, sawSame);
        }
        for (int i = 0; found == null && i < Inventory.getSelectionSize(); i++) {
            // The selected slot was already checked as MAIN_HAND, so it is never reported again as
            // HOTBAR.
            if (i != selected) {
                found = check(inventory.getNonEquipmentItems().get(i), Place.HOTBAR, i, skip, sawSame);
            }
        }
        for (int i = 0; found == null && i < 9 * 3; i++) {
            found = check(inventory.getNonEquipmentItems().get(Inventory.getSelectionSize() + i),
                    Place.INVENTORY, i, skip, sawSame);
        }
        // sameOnly is set only when nothing was found. A found item wins even if the skipped
        // category was also seen.
        return new Result(found, found == null && sawSame[0]);
    }

    @Nullable
    private static Found check(ItemStack stack, Place place, int index, @Nullable Identifier skip,
            boolean[] sawSame) {
        AbilityCategory category = AbilityCategory.byFactor(stack);
        if (category == null) {
            return null;
        }
        // A null skip never matches, so no category is skipped.
        if (category.id().equals(skip)) {
            sawSame[0] = true;
            return null;
        }
        return new Found(place, index, stack, category);
    }

    /** Resolve a reported place back to the live stack, or empty when it is not valid. */
    public static ItemStack at(Player player, Place place, int index) {
        if (!place.validIndex(index)) {
            return ItemStack.EMPTY;
        }
        Inventory inventory = player.getInventory();
        return switch (place) {
            // MAIN_HAND stays valid only while the same slot is selected. After the player
            // switches slots it resolves to empty and present() fails.
            case MAIN_HAND -> inventory.getSelectedSlot() == index
                    ? inventory.getNonEquipmentItems().get(index)
                    : ItemStack.EMPTY;
            case OFF_HAND -> inventory.getItem(Inventory.SLOT_OFFHAND);
            case HOTBAR -> inventory.getNonEquipmentItems().get(index);
            case INVENTORY -> inventory.getNonEquipmentItems().get(Inventory.getSelectionSize() + index);
        };
    }
}
