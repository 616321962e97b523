package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.DevelopAddonAvailability;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;

/**
 * Menu and skill availability for the client widgets. The packet is
 * trusted only while its menu is the open one, so stale availability
 * does not carry into the next container.
 */
public final class ClientDevelopAddons {
    private ClientDevelopAddons() {
    }

    /**
     * Before any packet the skill list is empty, so available returns false.
     */
    private static int menu = -1;
    private static List<Identifier> skills = List.of();

    public static void receive(DevelopAddonAvailability packet) {
        menu = packet.menu();
        skills = packet.skills();
    }

    public static boolean available(Identifier skill) {
        LocalPlayer player = Minecraft.getInstance().player;
        // Availability counts only while the open container is the menu the packet named.
        return player != null && player.containerMenu.containerId == menu && skills.contains(skill);
    }
}
