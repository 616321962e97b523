// Stand-in for the game/loader type net.minecraft.world.item.Items: not the game, only the members the mod calls.
package net.minecraft.world.item;


public class Items {
    public static Item GOLDEN_SWORD = null;
}
