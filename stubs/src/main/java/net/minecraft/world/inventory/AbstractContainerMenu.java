// Stand-in for the game/loader type net.minecraft.world.inventory.AbstractContainerMenu: not the game, only the members the mod calls.
package net.minecraft.world.inventory;


public abstract class AbstractContainerMenu {
    public int containerId;
}
