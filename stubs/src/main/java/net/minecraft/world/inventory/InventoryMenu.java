// Stand-in for the game/loader type net.minecraft.world.inventory.InventoryMenu: not the game, only the members the mod calls.
package net.minecraft.world.inventory;


public class InventoryMenu extends AbstractContainerMenu {
}
