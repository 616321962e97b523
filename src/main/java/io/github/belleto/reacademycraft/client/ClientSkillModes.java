/*
 * Keeps the client's copy of which mode skills the server last reported running for the local
 * player. Each SkillModeState handed to receive adds or removes one skill id in a shared static
 * set, and active answers lookups from that set.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.SkillModeState;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;

/** The local player's running mode skills, as the server last reported them. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientSkillModes {
    private static final Set<Identifier> ACTIVE = new HashSet<>();

    private ClientSkillModes() {
    }

    public static void receive(SkillModeState state) {
        // An on-report for a skill already held, or an off-report for one not held, leaves the set
        // unchanged.
        if (state.active()) ACTIVE.add(state.skill());
        else ACTIVE.remove(state.skill());
    }

    public static boolean active(Identifier skill) {
        return ACTIVE.contains(skill);
    }

    /** Modes of one server never carry over to the next. */
    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ACTIVE.clear();
    }
}
