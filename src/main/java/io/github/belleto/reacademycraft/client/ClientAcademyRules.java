/*
 * Holds the last rules snapshot from the server in one static field: receive replaces it, rules
 * reads it, and logging out clears it, so a new connection starts with null until its own snapshot
 * arrives.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.AcademyRulesSnapshot;

import javax.annotation.Nullable;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** The rule set of the server the client is connected to; null before it arrives. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientAcademyRules {
    private static @Nullable AcademyRulesSnapshot rules;

    private ClientAcademyRules() {
    }

    public static void receive(AcademyRulesSnapshot snapshot) {
        // Each snapshot replaces the previous one whole; nothing is merged.
        rules = snapshot;
    }

    public static @Nullable AcademyRulesSnapshot rules() {
        return rules;
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        rules = null;
    }
}
