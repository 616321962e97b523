/*
 * Mirrors the server-synced direct effects on the client and applies them locally. Each sync
 * packet replaces a list of {kind, amplifier, remaining} triples, and the client tick counts their
 * time down and ramps a nausea spin into the portal distortion. The fog, fog colour and jump
 * handlers read the same list for blindness and jump boost. The list belongs to the level it
 * arrived in; current() empties it once the level changes, and logout resets everything.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.DirectEffectSync;
import io.github.belleto.reacademycraft.skill.DirectEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.fog.FogData;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

/** Client mirror of the direct effects synced by the server. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientDirectEffects {
    /**
     * Each entry is {kind ordinal, amplifier, remaining ticks}; a negative remaining is never
     * counted down.
     */
    private static final List<int[]> EFFECTS = new ArrayList<>();
    private static ClientLevel world;
    /**
     * Nausea strength from 0 to 1: it rises 0.0125 per tick (80 ticks to full) and falls 0.05 per
     * tick (20 ticks to none).
     */
    private static float spin;

    private ClientDirectEffects() {
    }

    /**
     * Replaces the whole list rather than merging it, and binds the list to the current level.
     */
    public static void receive(DirectEffectSync packet) {
        world = Minecraft.getInstance().level;
        EFFECTS.clear();
        for (DirectEffectSync.Effect effect : packet.effects()) {
            EFFECTS.add(new int[]{effect.kind(), effect.amplifier(), effect.remaining()});
        }
    }

    /**
     * Empties the list when the level no longer matches the one the last packet arrived in.
     */
    private static void current() {
        if (Minecraft.getInstance().level != world) {
            EFFECTS.clear();
            world = null;
        }
    }

    /** Strongest mirrored level, or -1. */
    public static int amplifier(DirectEffects.Kind kind) {
        current();
        int best = -1;
        for (int[] effect : EFFECTS) {
            // Several entries of one kind can exist; the highest amplifier wins, or -1 if there
            // are none.
            if (effect[0] == kind.ordinal()) {
                best = Math.max(best, effect[1]);
            }
        }
        return best;
    }

    private static int remaining(DirectEffects.Kind kind) {
        int best = 0;
        for (int[] effect : EFFECTS) {
            if (effect[0] == kind.ordinal()) {
                // Any negative time makes the result -1 at once; otherwise the longest time wins,
                // or 0 if there are none.
                if (effect[2] < 0) {
                    return -1;
                }
                best = Math.max(best, effect[2]);
            }
        }
        return best;
    }

    // --- Nausea: portal distortion ------------------------------------------

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        current();
        if (client.player == null || client.isPaused()) {
            return;
        }
        // Count the remaining time down locally until the next sync.
        for (int[] effect : EFFECTS) {
            // Counting stops at 1, so a mirrored effect never runs out locally; only the next sync
            // removes it.
            if (effect[2] > 1) {
                effect[2]--;
            }
        }
        if (amplifier(DirectEffects.Kind.NAUSEA) >= 0) {
            spin = Math.min(1f, spin + 0.0125f);
        } else {
            spin = Math.max(0f, spin - 0.05f);
        }
        // Only raises portalEffectIntensity, never lowers it, so a higher value already there is
        // kept.
        if (spin > 0f && client.player.portalEffectIntensity < spin) {
            // Nausea drives the portal distortion.
            client.player.portalEffectIntensity = spin;
        }
    }

    /**
     * True while the nausea spin is active and the player is not standing
     * in a real nether portal.
     */
    public static boolean hidesPortalOverlay() {
        LocalPlayer player = Minecraft.getInstance().player;
        return player != null
                && spin > 0f
                && !player.level().getBlockState(player.blockPosition()).is(Blocks.NETHER_PORTAL);
    }

    public static void reset() {
        EFFECTS.clear();
        world = null;
        spin = 0f;
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    // --- Blindness: fog closing in with the remaining time, black in colour.
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void fog(ViewportEvent.RenderFog event) {
        // LOW priority makes this handler run after normal-priority ones, so its fog values
        // override theirs.
        if (amplifier(DirectEffects.Kind.BLINDNESS) < 0) {
            return;
        }
        int left = remaining(DirectEffects.Kind.BLINDNESS);
        FogData fog = event.getFogData();
        // The factor left/20 moves fog from render distance to 5 blocks. With 20 or more ticks
        // left, or an endless effect (-1), fog sits at 5; with 10 left and a render distance of 96
        // it is 50.5, so it opens over the last 20 ticks.
        float distance = Mth.lerp(left < 0 ? 1f : Math.min(1f, left / 20f),
                fog.renderDistanceEnd, 5f);
        // Fog starts at a quarter of the end distance, and the sky and clouds end at 80% of it.
        fog.environmentalStart = distance * 0.25f;
        fog.environmentalEnd = distance;
        fog.skyEnd = distance * 0.8f;
        fog.cloudEnd = distance * 0.8f;
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void fogColor(ViewportEvent.ComputeFogColor event) {
        if (amplifier(DirectEffects.Kind.BLINDNESS) < 0) {
            return;
        }
        event.setRed(0f);
        event.setGreen(0f);
        event.setBlue(0f);
    }

    // --- Jump boost on the local player's jump ---------------------------
    @SubscribeEvent
    public static void jump(LivingEvent.LivingJumpEvent event) {
        // Only the local player's own jump is changed; DirectEffects.jumped receives the motion
        // and amplifier, and its result replaces the velocity.
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null || event.getEntity() != player) {
            return;
        }
        int amplifier = amplifier(DirectEffects.Kind.JUMP);
        if (amplifier >= 0) {
            player.setDeltaMovement(DirectEffects.jumped(player.getDeltaMovement(), amplifier));
        }
    }
}
