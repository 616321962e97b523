// Stand-in for the game's player Inventory (not the game): 36 main slots (0-8 the hotbar), armour 36-39, offhand 40.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int SLOT_OFFHAND = 40;
    private static final int MAIN_SIZE = 36;
    private static final int SELECTION_SIZE = 9;

    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(MAIN_SIZE, ItemStack.EMPTY);
    /** Feet, legs, chest, head, offhand: slots 36 to 40. */
    private final NonNullList<ItemStack> equipment = NonNullList.withSize(5, ItemStack.EMPTY);
    private int selected;
    private int timesChanged;

    /**
     * The game's Inventory also takes the player's entity equipment and reads armour and offhand
     * from it, while this stub keeps those five slots in its own list, apart from the player.
     */
    public Inventory(Player player) { this.player = player; }

    public static int getSelectionSize() { return SELECTION_SIZE; }
    public int getContainerSize() { return MAIN_SIZE + equipment.size(); }
    public NonNullList<ItemStack> getNonEquipmentItems() { return items; }
    public int getSelectedSlot() { return selected; }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= SELECTION_SIZE) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() { return items.get(selected); }

    public ItemStack getItem(int slot) {
        if (slot < MAIN_SIZE) return items.get(slot);
        return slot < getContainerSize() ? equipment.get(slot - MAIN_SIZE) : ItemStack.EMPTY;
    }

    public void setItem(int slot, ItemStack stack) {
        if (slot < MAIN_SIZE) items.set(slot, stack);
        else if (slot < getContainerSize()) equipment.set(slot - MAIN_SIZE, stack);
    }

    /** The inventory slot backing an equipment slot (the main hand is the selected hotbar slot). */
    int slotOf(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> selected;
            case OFFHAND -> SLOT_OFFHAND;
            case FEET -> 36;
            case LEGS -> 37;
            case CHEST -> 38;
            case HEAD -> 39;
        };
    }

    public void setChanged() { timesChanged++; }
}
