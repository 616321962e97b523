package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.network.HeavenMark;
import io.github.belleto.reacademycraft.network.HeavenRegionState;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Heaven's Wrath's client feedback: region state and mark messages sent to the owner, the
 * target and nearby players.
 */
final class HeavenVisuals {

    private static final double MARK_RANGE = 64.0;

    private static final double REGION_RANGE = 160.0;

    /** Duration of a glow mark in ticks. */
    private static final int GLOW_TICKS = 25;

    private static final double RESEND_DISTANCE = 16.0;

    private HeavenVisuals() {
    }

    private static void send(ServerPlayer player, CustomPacketPayload message) {
        // Players without a connection are skipped instead of being handed a packet.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, message);
        }
    }

    // ------------------------------------------------------------------ region

    /** Sends the region when forced, when it moved or changed shape, or every 20 ticks. */
    static void region(HeavenManifest.Session session, boolean force) {
        HeavenManifest.Area area = session.area();
        HeavenManifest.Area sent = session.sentArea;
        // Only X/Z movement is compared, so a change in centerY alone waits for a forced or
        // periodic send. Example: a centre that moved 15.9 blocks is not resent early, but one
        // that moved 16 is.
        boolean changed = sent == null
                || sent.shape() != area.shape()
                || Math.abs(sent.centerX() - area.centerX()) >= RESEND_DISTANCE
                || Math.abs(sent.centerZ() - area.centerZ()) >= RESEND_DISTANCE;
        if (!force && !changed && session.age % 20 != 0) {
            return;
        }
        // sentArea is updated on periodic sends too, so movement is measured from the last area
        // actually sent.
        session.sentArea = area;
        broadcast(session.level, session.player(), state(session, area, true));
    }

    /** Tells the owner and nearby players that the region is gone. */
    static void regionOff(HeavenManifest.Session session) {
        broadcast(session.level, session.player(), state(session, session.area(), false));
    }

    private static HeavenRegionState state(HeavenManifest.Session session, HeavenManifest.Area area, boolean on) {
        return new HeavenRegionState(session.player().getId(), (float) area.centerX(),
                (float) area.centerZ(), area.shape(), (float) area.centerY(), on);
    }

    private static void broadcast(Level level, ServerPlayer owner,
            HeavenRegionState state) {
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // The owner always gets the message; other players only within range.
        send(owner, state);
        for (ServerPlayer player : server.players()) {
            // This is a squared-distance check measured from the owner, which avoids a square
            // root: 160² = 25600.
            if (player != owner && player.distanceToSqr(owner) <= REGION_RANGE * REGION_RANGE) {
                send(player, state);
            }
        }
    }

    // ------------------------------------------------------------------ marks

    private static void mark(ServerPlayer owner, LivingEntity target, HeavenMark mark) {
        // Owner and a player target always get the mark; other players only within range
        // and with line of sight to the target.
        send(owner, mark);
        // When the target is the owner, this branch is skipped so the owner gets one copy. The
        // loop below excludes both so nobody is sent twice.
        if (target instanceof ServerPlayer targetPlayer && targetPlayer != owner) {
            send(targetPlayer, mark);
        }
        Level level = target.level();
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        for (ServerPlayer player : server.players()) {
            if (player != owner && player != target
                    && player.distanceToSqr(target) <= MARK_RANGE * MARK_RANGE
                    && player.hasLineOfSight(target)) {
                send(player, mark);
            }
        }
    }

    /** The warning mark on a target before a phenomenon lands. */
    static void telegraph(HeavenManifest.Session session, LivingEntity target) {
        mark(session.player(), target, new HeavenMark(target.getId(), 0, 10));
    }

    static void occurred(HeavenManifest.Session session, LivingEntity target,
            HeavenSettings.Phenomenon phenomenon) {
        // Mutation sends its own mark through mutated().
        if (phenomenon == HeavenSettings.Phenomenon.MUTATION) {
            return;
        }
        if (phenomenon == HeavenSettings.Phenomenon.GLOW) {
            mark(session.player(), target, new HeavenMark(target.getId(), 1, GLOW_TICKS));
            return;
        }
        // Kind 3 is lightning. Every other phenomenon reaching here, STATUS members included, uses
        // kind 4.
        int kind = phenomenon == HeavenSettings.Phenomenon.LIGHTNING ? 3 : 4;
        mark(session.player(), target, new HeavenMark(target.getId(), kind, 0));
    }

    /** The mark for a mutated body. */
    static void mutated(HeavenManifest.Session session, LivingEntity body) {
        mark(session.player(), body, new HeavenMark(body.getId(), 5, 16));
    }

    /** Re-sends the glow mark with a fresh duration. */
    static void glowRefresh(LivingEntity entity, ServerPlayer owner) {
        mark(owner, entity, new HeavenMark(entity.getId(), 1, GLOW_TICKS));
    }

    static void glowEnded(LivingEntity entity) {
        Level level = entity.level();
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        HeavenMark end = new HeavenMark(entity.getId(), 2, 0);
        // The end mark goes to everyone within the wider region range without a line-of-sight
        // check. That covers bystanders who got the glow within the 64-block mark range.
        for (ServerPlayer player : server.players()) {
            if (player.distanceToSqr(entity) <= REGION_RANGE * REGION_RANGE) {
                send(player, end);
            }
        }
    }

}
