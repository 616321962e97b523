/*
 * Takes an ability snapshot from the network layer and stores its data under the local player's
 * UUID through AbilityCapabilities.setClient.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySnapshot;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/** Applies the server's ability snapshot to the local player's copy, the one every client reader sees. */
public final class ClientAbilitySync {
    private ClientAbilitySync() {
    }

    public static void receive(AbilitySnapshot snapshot) {
        LocalPlayer player = Minecraft.getInstance().player;
        // If there is no local player yet, for example before joining a world, the snapshot is
        // dropped and nothing is queued.
        if (player != null) AbilityCapabilities.setClient(player.getUUID(), snapshot.data());
    }
}
