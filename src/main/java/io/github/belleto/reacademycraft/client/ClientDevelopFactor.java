package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.develop.FactorPlan;
import io.github.belleto.reacademycraft.network.DevelopFactorPlan;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * The developing player's factor plan for the planner widget. The plan
 * arrives by packet with its menu id and is trusted only while that menu
 * is open. `refusals` counts the refused plans received.
 */
public final class ClientDevelopFactor {
    private ClientDevelopFactor() {
    }

    private static int menu = -1;
    @Nullable
    private static FactorPlan plan;
    /**
     * Never reset here, not even on logout.
     */
    private static int refusals;

    public static void receive(DevelopFactorPlan packet) {
        menu = packet.menu();
        plan = packet.plan();
        // A refused plan still replaces the stored menu and plan.
        if (packet.refused()) {
            refusals++;
        }
    }

    /** True only while the open menu is the one the plan was sent for. */
    public static boolean received(int containerId) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Both the open container and the packet's menu must equal the id asked for.
        return player != null && player.containerMenu.containerId == containerId && menu == containerId;
    }

    @Nullable
    public static FactorPlan plan(int containerId) {
        return received(containerId) ? plan : null;
    }

    public static int refusals() {
        return refusals;
    }
}
