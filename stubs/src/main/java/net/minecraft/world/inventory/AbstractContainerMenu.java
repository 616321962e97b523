// Stand-in for the game's AbstractContainerMenu (not the game): an open menu with its window id.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    private final MenuType<?> menuType;
    public final int containerId;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    /**
     * A menu without a type gives null here, while the game throws UnsupportedOperationException.
     */
    public MenuType<?> getType() { return menuType; }

    /** Shift-click: moves the stack in {@code slot} elsewhere and returns what was moved (EMPTY for none). */
    public abstract ItemStack quickMoveStack(Player player, int slot);

    /** Whether the player may keep this menu open (e.g. still near its block). */
    public abstract boolean stillValid(Player player);
}
