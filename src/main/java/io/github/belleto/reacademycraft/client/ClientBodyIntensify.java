/*
 * Keeps the latest Body Intensify phase and slot from the server in two static fields for client
 * readers. Logging out resets them to off and -1, so nothing carries over to the next connection.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.BodyIntensifyState;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** Mirror of the local player's own Body Intensify phase and the slot it runs from (-1: none or passive). */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientBodyIntensify {
    private static int phase = BodyIntensifyState.OFF;
    private static int slot = -1;

    private ClientBodyIntensify() {
    }

    public static void receive(BodyIntensifyState packet) {
        // Both values are set from one packet, so phase and slot come from the same server update.
        phase = packet.phase();
        slot = packet.slot();
    }

    public static int phase() {
        return phase;
    }

    public static int slot() {
        return slot;
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        phase = BodyIntensifyState.OFF;
        slot = -1;
    }
}
