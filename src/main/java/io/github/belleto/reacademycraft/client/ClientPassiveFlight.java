package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.PassiveFlightInput;
import io.github.belleto.reacademycraft.skill.AbilitySettings;
import io.github.belleto.reacademycraft.skill.AbilitySettingsVisibility;
import io.github.belleto.reacademycraft.skill.JetEngine;
import io.github.belleto.reacademycraft.skill.PassiveSkills;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.StormWing;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/// The passive-flight input half (takeoff/stop), shared by Storm Wing and JET-Engine.
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientPassiveFlight {
    /// Ticks the jump key must be held before a takeoff is sent in hold mode.
    private static final int JUMP_TAKEOFF_HOLD = 6;

    private static int jumpHeld;
    /**
     * Ticks since the flight last came up. Ground contact is ignored for the first 10.
     */
    private static int flightAge;
    private static boolean takeoffSent;
    private static boolean stopSent;
    private static boolean wasFlying;
    private static boolean wasJump;
    private static boolean wasSneak;
    /// Double taps seen this tick; which one stops the flight depends on the takeoff mode.
    private static boolean jumpDouble;
    private static boolean sneakDouble;
    /**
     * 100 means no recent press. The counters stop there, so they never overflow.
     */
    private static int sinceJump = 100;
    private static int sinceSneak = 100;

    private ClientPassiveFlight() {
    }

    /// Whether the skill is bound as a passive flight bind.
    public static boolean passive(Identifier skill) {
        return "passive".equals(ClientSkillSettings.value(PassiveSkills.setting(skill)));
    }

    /// Whether the skill sits in the given slot: -1 is the passive bind, 0..3 a slot of the preset.
    public static boolean holds(@Nullable PlayerAbilityData data, Identifier skill, int preset, int slot) {
        if (data == null) {
            return false;
        }
        if (slot == -1) {
            return passive(skill) && data.hasLearned(skill);
        }
        // Any other slot number yields false.
        return slot >= 0 && slot < 4 && skill.equals(data.getSlot(preset, slot));
    }

    /// The passive flight skill the player can fly with right now — learned, its ability
    /// picked, the passive bind set — or null. Storm Wing outranks JET-Engine.
    @Nullable
    public static Identifier skill(@Nullable PlayerAbilityData data) {
        if (data == null || !data.hasAbility()) {
            return null;
        }
        // The array order sets the priority: the first candidate that qualifies wins.
        for (Identifier candidate : new Identifier[] { StormWing.ID, JetEngine.ID }) {
            if (passive(candidate) && data.hasLearned(candidate)
                    && data.getAbility().equals(AbilitySettingsVisibility.categoryOf(candidate))) {
                return candidate;
            }
        }
        return null;
    }

    /// Whether the flight is up: the client state for Storm Wing, the synced active mode for
    /// JET-Engine.
    public static boolean flying(Identifier skill) {
        // A Storm Wing state of 0 or more counts as flying.
        return StormWing.ID.equals(skill) ? ClientStormWing.state() >= 0 : ClientSkillModes.active(skill);
    }

    private static boolean doubleTapMode() {
        return "double".equals(ClientSkillSettings.value(AbilitySettings.FLIGHT_TAKEOFF));
    }

    /// Detects double taps of jump and sneak from key-state edges: a press within 7 ticks of the
    /// previous press counts as a double tap.
    private static void watchTaps(boolean jump, boolean sneak) {
        jumpDouble = false;
        sneakDouble = false;
        if (jump && !wasJump) {
            // A press at tick 0 sets 0, and ticks 1 to 7 raise it to 7. So a press at tick 8 still
            // counts as a double tap, and one at tick 9 doesn't. After a double tap the counter
            // goes back to 100, so a third tap starts a new pair.
            jumpDouble = sinceJump <= 7;
            sinceJump = jumpDouble ? 100 : 0;
        } else if (sinceJump < 100) {
            sinceJump++;
        }
        if (sneak && !wasSneak) {
            sneakDouble = sinceSneak <= 7;
            sinceSneak = sneakDouble ? 100 : 0;
        } else if (sinceSneak < 100) {
            sinceSneak++;
        }
        wasJump = jump;
        wasSneak = sneak;
    }

    private static void send(boolean takeoff) {
        // With no connection the input is dropped, not queued.
        if (Minecraft.getInstance().getConnection() != null) {
            ClientPacketDistributor.sendToServer(new PassiveFlightInput(takeoff));
        }
    }

    @SubscribeEvent
    public static void passiveFlightOnClientTick(ClientTickEvent.Pre event) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        if (player == null) {
            return;
        }
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        Identifier skill = skill(data);
        if (skill == null) {
            // Without a flight skill the takeoff and stop tracking is cleared, so a later bind
            // starts fresh. Tap history is kept.
            reset();
            return;
        }
        // Keys count only while steering isn't suspended by a screen, the terminal or lost focus.
        boolean control = !SteeringGate.suspended(client.gui.screen() != null, TerminalHud.isOpen(),
                client.isWindowActive());
        boolean jump = control && client.options.keyJump.isDown();
        watchTaps(jump, control && client.options.keyShift.isDown());

        boolean flying = flying(skill);
        if (flying != wasFlying) {
            // The flight state changed: start the takeoff/stop tracking over.
            wasFlying = flying;
            flightAge = 0;
            stopSent = false;
            jumpHeld = 0;
            // A jump key already held doesn't count as a fresh press.
            takeoffSent = jump;
            // Taps from before the change don't count towards a double tap.
            sinceSneak = 100;
            sinceJump = 100;
        }
        boolean doubleTap = doubleTapMode();

        if (flying) {
            flightAge++;
            // The stop goes out once per flight. Later ticks wait for the flying state to flip.
            if (stopSent) {
                return;
            }
            // Double-tap mode takes off and stops on a jump double tap. Hold mode stops on a sneak
            // double tap, since holding jump is what takes off.
            boolean stop = doubleTap ? jumpDouble : sneakDouble;
            // Ground contact in the first ticks of flight doesn't count as landing.
            boolean landed = flightAge > 10 && player.verticalCollisionBelow;
            // JET-Engine stops when the window loses focus.
            boolean unfocused = JetEngine.ID.equals(skill) && !client.isWindowActive();
            if (stop || landed || unfocused) {
                stopSent = true;
                send(false);
            }
            return;
        }

        // data can't be null here, because skill(data) returned non-null.
        if (!data.isActive()) {
            jumpHeld = 0;
            return;
        }
        if (doubleTap) {
            // The hold counter is unused in double-tap mode.
            jumpHeld = 0;
            if (!jumpDouble) {
                return;
            }
        } else {
            if (!jump) {
                jumpHeld = 0;
                takeoffSent = false;
                return;
            }
            jumpHeld++;
            // In hold mode the jump must be held long enough, and takeoff is sent once per hold.
            if (takeoffSent || jumpHeld < JUMP_TAKEOFF_HOLD) {
                return;
            }
        }
        // Takeoff only from the air, not while gliding, creative-flying, riding or spectating.
        if (player.onGround() || player.isFallFlying() || player.getAbilities().flying
                || player.isPassenger() || player.isSpectator()) {
            return;
        }
        // This is set before sending. It changes again only when jump is released, the flight
        // state flips, or tracking resets, so one hold sends one takeoff.
        takeoffSent = true;
        send(true);
    }

    /**
     * Clears the takeoff and stop tracking. Tap counters and previous key states stay.
     */
    private static void reset() {
        jumpHeld = 0;
        flightAge = 0;
        wasFlying = false;
        stopSent = false;
        takeoffSent = false;
    }

    @SubscribeEvent
    public static void passiveFlightOnLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }
}
