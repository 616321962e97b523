// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RecipesReceivedEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.world.item.crafting.RecipeMap;
import net.neoforged.bus.api.Event;

public class RecipesReceivedEvent extends Event {
    public RecipeMap getRecipeMap() { return null; }
}
