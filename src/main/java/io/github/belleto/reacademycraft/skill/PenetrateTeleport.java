/*
 * Held teleport skill wired through TeleporterCasts.Held: start, renew, release, cancel and stop
 * forward to HELD, which calls aim for the destination and act for the jump. The client may send a
 * distance, stored on the held session; aim clamps it between MIN_DISTANCE and the proficiency's
 * reach and asks TeleporterCasts.fit for a spot where the body fits. act charges CP by the
 * distance actually moved from the current feet position, so a shorter fitted spot costs less.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Penetrate Teleport: held to aim a point a chosen distance along the look, whatever blocks lie
 * between, released to teleport there if the body fits. The client picks the distance
 * ({@code PenetrateDistance}); until it does, the full reach is used. CP grows with the distance.
 */
public final class PenetrateTeleport {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "penetrate_teleport");
    /** The nearest point the skill aims at, in blocks. */
    public static final float MIN_DISTANCE = 1F;
    public static final float GAIN = 0.002F;
    private static final TeleporterCasts.Held HELD =
            new TeleporterCasts.Held(ID, PenetrateTeleport::aim, PenetrateTeleport::act);

    private PenetrateTeleport() {
    }

    /** Longest reach (10 → 35 blocks). */
    public static float maxDistance(float p) {
        return ArcGen.lerp(10, 35, p);
    }

    /** CP per block moved (12 → 7). */
    public static float cpPerBlock(float p) {
        return ArcGen.lerp(12, 7, p);
    }

    /**
     * Overload per jump, from 40 at proficiency 0 down to 25 at 1.
     */
    public static float overload(float p) {
        return ArcGen.lerp(40, 25, p);
    }

    /** Cooldown in ticks (20 → 10). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(20, 10, p));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        return HELD.start(player, data, slot);
    }

    public static void renew(ServerPlayer player, int slot) {
        HELD.renew(player, slot);
    }

    public static void release(ServerPlayer player, int slot) {
        HELD.release(player, slot);
    }

    public static void cancel(ServerPlayer player, int slot) {
        HELD.cancel(player, slot);
    }

    public static void stop(ServerPlayer player) {
        HELD.stop(player);
    }

    /** The distance the client chose for the held aim; ignored without one. */
    public static void distance(ServerPlayer player, float distance) {
        TeleporterCasts.Session session = HELD.session(player);
        // Non-finite values are dropped; a finite value out of range is stored as sent and only
        // clamped in aim.
        if (session != null && Float.isFinite(distance)) session.distance = distance;
    }

    private static TeleporterCasts.Aim aim(ServerPlayer player, PlayerAbilityData data, float p,
                                           TeleporterCasts.Session session) {
        float max = maxDistance(p);
        // NaN means no distance chosen, so the full reach is used. Example at p=0 (reach 10): a
        // chosen 14 becomes 10, a chosen 0.3 becomes 1.
        double distance = Double.isNaN(session.distance) ? max : Math.max(MIN_DISTANCE, Math.min(max, session.distance));
        // The eyes go to the aimed point, so the feet land an eye height below it.
        Vec3 feet = player.getEyePosition().add(player.getLookAngle().scale(distance))
                .subtract(0, player.getEyeHeight(), 0);
        // When fit finds no spot, the unfitted feet point is still returned, with the blocked key
        // as its refusal.
        Vec3 at = TeleporterCasts.fit(player, feet);
        return at == null ? new TeleporterCasts.Aim(feet, null, "academy.cast.blocked")
                : new TeleporterCasts.Aim(at, null, "");
    }

    private static String act(ServerPlayer player, PlayerAbilityData data, float p, TeleporterCasts.Aim aim) {
        // Cost is the distance from the current feet to the fitted point times CP per block: 8
        // blocks at p=0 cost 8×12 = 96 before the skill's CP speed.
        return TeleporterCasts.jump(player, data, ID, aim.at(), (float) player.position().distanceTo(aim.at())
                * cpPerBlock(p), overload(p), GAIN, cooldown(p), AcademySoundIds.TP_TP);
    }
}
