// Stand-in for the game's RecipeMap (not the game): the recipes a client received, by type; the stand-in loads no
// recipes, so a received map holds none.
package net.minecraft.world.item.crafting;

public class RecipeMap {
}
