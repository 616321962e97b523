// Stand-in for the game/loader type net.minecraft.world.item.crafting.RecipeMap: not the game, only the members the mod calls.
package net.minecraft.world.item.crafting;


public class RecipeMap {
}
