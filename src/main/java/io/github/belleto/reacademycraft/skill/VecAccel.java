/*
 * Launches the player along the look direction after a hold. start opens a held session through
 * VecManip.hold, which only checks the cost. VecManip's per-tick handler ages the session and ends
 * it once the key heartbeat stops. release takes the session and, if it is old enough and can be
 * paid, replaces the player's motion with a velocity scaled by proficiency and hold time.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Vector Acceleration: hold to build up, release to launch oneself along the look. The launch speed
 * grows with the time held up to {@link #CHARGE_TICKS}.
 */
public final class VecAccel {
    public static final Identifier ID = VecManip.id("vec_accel");

    /** Ticks held before a release launches. */
    public static final int MIN_CHARGE = 4;
    /** Ticks of holding that reach full speed; holding longer keeps it there. */
    public static final int CHARGE_TICKS = 20;
    /** Proficiency gained per launch. */
    public static final float GAIN = 0.002F;

    /**
     * No age limit, no per-tick callback and no end notice: the store only tracks the hold and its
     * age.
     */
    private static final VecManip.Sessions<VecManip.Session> SESSIONS = new VecManip.Sessions<>(ID, 0, null, null);

    private VecAccel() {
    }

    /** Launch speed at full charge (1.6 → 2.4 blocks/tick). */
    public static double speed(float proficiency) {
        return ArcGen.lerp(1.6F, 2.4F, proficiency);
    }

    /** CP (120 → 80). */
    public static float cp(float proficiency) {
        return ArcGen.lerp(120, 80, proficiency);
    }

    /** Overload (30 → 15). */
    public static float overload(float proficiency) {
        return ArcGen.lerp(30, 15, proficiency);
    }

    /** Cooldown in ticks (60 → 30). */
    public static int cooldown(float proficiency) {
        return Math.round(ArcGen.lerp(60, 30, proficiency));
    }

    /** Share of the full speed after {@code ticks} of holding: from 0.3 up to 1 at CHARGE_TICKS. */
    public static double charge(int ticks) {
        // Example: the shortest launching hold of 4 ticks gives 0.44 and 10 ticks gives 0.65. With
        // speed 1.6, a 10-tick hold launches at 1.04 blocks per tick.
        return Math.min(1.0, 0.3 + 0.7 * ticks / CHARGE_TICKS);
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        return VecManip.hold(SESSIONS, player, data, slot, cp(data.getProficiency(ID)));
    }

    public static void renew(ServerPlayer player, int slot) {
        SESSIONS.renew(player, slot);
    }

    /** The release launches the player, replacing the current motion. */
    public static void release(ServerPlayer player, int slot) {
        // The session is removed before the checks below, so a release under MIN_CHARGE discards
        // the hold with no cost or cooldown.
        VecManip.Session session = SESSIONS.take(player, slot);
        PlayerAbilityData data = VecManip.data(player);
        if (session == null || session.age < MIN_CHARGE || data == null) {
            return;
        }
        float p = data.getProficiency(ID);
        // A failed payment also ends here with the session already gone, so the player must press
        // again.
        if (!VecManip.pay(player, data, ID, cp(p), overload(p), cooldown(p))) {
            return;
        }
        if (player.isPassenger()) {
            // Dismounting first makes the new motion apply to the player rather than to a vehicle.
            player.stopRiding();
        }
        player.setDeltaMovement(player.getLookAngle().scale(speed(p) * charge(session.age)));
        // The player's motion is the client's; marking it sends the launch there.
        player.hurtMarked = true;
        // Cleared so the launch does not carry the fall already built up.
        player.fallDistance = 0;
        data.addProficiency(ID, GAIN);
        EmCasts.play(player, AcademySoundIds.VM_VEC_ACCEL, 0.5F, 1F);
    }

    public static void cancel(ServerPlayer player, int slot) {
        // Drops the hold without launching or paying.
        SESSIONS.take(player, slot);
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }
}
