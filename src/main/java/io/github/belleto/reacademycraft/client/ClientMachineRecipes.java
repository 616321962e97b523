/*
 * Hands the recipe map from each RecipesReceivedEvent to MachineRecipes.setClientRecipes, so
 * client-side machine code can look up recipes the server sent.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.crafting.MachineRecipes;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RecipesReceivedEvent;

@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientMachineRecipes {
    private ClientMachineRecipes() {
    }

    @SubscribeEvent
    public static void received(RecipesReceivedEvent event) {
        MachineRecipes.setClientRecipes(event.getRecipeMap());
    }
}
