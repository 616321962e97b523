/*
 * Defines the portable developer item. Its FE lives on the item stack through the same
 * stack-backed storage view the energy unit uses. Using it on the server opens the developer menu
 * bound to the stack in the hand that used it.
 */
package io.github.belleto.reacademycraft.world.item;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** The portable developer; it runs on the FE stored on its stack, like an {@link EnergyUnit}. */
public class DeveloperPortable extends Item {
    public static final int CAPACITY = 100_000;

    public DeveloperPortable(Properties properties) {
        super(properties);
    }

    public static IEnergyStorage energyStorage(ItemStack stack) {
        // Reuses EnergyUnit's stack view with this item's capacity. Each call builds a new view
        // over the same stack component, so views never disagree about the charge.
        return EnergyUnit.storage(stack, CAPACITY);
    }

    /** Opens the developer menu on the server, running on this stack. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        // On the client the instanceof check fails and nothing opens, but both sides return
        // SUCCESS, so the use counts as handled.
        if (player instanceof ServerPlayer server) DeveloperMenu.open(server, player.getItemInHand(hand));
        return InteractionResult.SUCCESS;
    }
}
