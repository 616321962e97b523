/*
 * Holds the recipe map that client-side machine lookups read; it is replaced whenever the server
 * syncs its recipes, and readers must handle null.
 */
package io.github.belleto.reacademycraft.crafting;

import javax.annotation.Nullable;

import net.minecraft.world.item.crafting.RecipeMap;

/** The recipes machine lookups use on the client: the map the server last synced. */
public final class MachineRecipes {
    /**
     * Volatile, so a map stored by the syncing thread is seen by a reader on another thread
     * without locking.
     */
    private static volatile @Nullable RecipeMap clientRecipes;

    private MachineRecipes() {}

    public static void setClientRecipes(RecipeMap recipes) {
        clientRecipes = recipes;
    }

    /** Null until the server first syncs its recipes. */
    public static @Nullable RecipeMap clientRecipes() {
        return clientRecipes;
    }
}
