/*
 * Grips a metal block in the caster's line of sight and pulls the caster towards it for as long as
 * the key is held. Each player has at most one grip session, kept in ACTIVE under the player's
 * UUID. start checks the cast, finds the target, pays the grip CP and stores the session. tick
 * then runs the pull and charges CP for every tick while the session stays in ACTIVE. stop removes
 * the session and clears the visual, and release, a failed tick check or a CP shortfall all end in
 * stop.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Magnetic Movement: grips the metal block looked at and pulls the caster towards it while held,
 * hovering once there. CP is paid to grip and for every tick of pull.
 */
public final class MagneticMovement {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "mag_movement");
    /** Proficiency per grip. */
    public static final float GAIN = 0.003F;
    /** Closer than this to the grip the caster hovers. */
    public static final double HOVER = 1.5;

    /**
     * The map comes from EmCasts, so EmCasts.renew and the other helpers work on the same entries
     * as this class.
     */
    private static final Map<UUID, Session> ACTIVE = EmCasts.sessions();

    private static final class Session extends EmCasts.Held {
        final BlockPos block;
        /**
         * The exact point the look met the block, which is what the pull aims at; block is kept
         * only so tick can check that the block is still metal.
         */
        final Vec3 anchor;

        Session(ServerPlayer player, PlayerAbilityData data, int slot, BlockHitResult hit) {
            super(player, data, slot);
            this.block = hit.getBlockPos();
            this.anchor = hit.getLocation();
        }
    }

    private MagneticMovement() {
    }

    /** Reach to a grip (15 → 25 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(15, 25, p);
    }

    /** Pull speed in blocks per tick (0.6 → 1.0). */
    public static double speed(float p) {
        return ArcGen.lerp(0.6F, 1.0F, p);
    }

    public static float cp(float p) {
        return ArcGen.lerp(30, 20, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(15, 10, p);
    }

    /** CP per tick of pull (4 → 2.5). */
    public static float cpPerTick(float p) {
        return ArcGen.lerp(4, 2.5F, p);
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A repeated start while a grip is live only renews the existing session, so no new target
        // is taken and no grip CP is paid again.
        if (ACTIVE.containsKey(player.getUUID())) {
            EmCasts.renew(ACTIVE, player, slot);
            return "";
        }
        // The last argument marks this cast as a non-toggle, so any overload lock refuses it.
        String refusal = EmCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        BlockHitResult grip = EmCasts.metalInSight(player, range(p));
        if (grip == null) return "academy.cast.no_target";
        if (!data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) return "academy.cast.cp";
        Session session = new Session(player, data, slot, grip);
        ACTIVE.put(player.getUUID(), session);
        data.addProficiency(ID, GAIN);
        EmCasts.visual(player, ID, 0, session.anchor, 0F, true);
        // The loop's condition compares the stored object by identity, so a later session for the
        // same player does not keep this one's condition true.
        EmCasts.loop(player, AcademySoundIds.EM_MOVE_LOOP, () -> ACTIVE.get(player.getUUID()) == session);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        EmCasts.renew(ACTIVE, player, slot);
    }

    public static void release(ServerPlayer player, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // Only the key of the slot that opened the grip can let it go.
        if (session != null && session.slot == slot) stop(player);
    }

    public static void stop(ServerPlayer player) {
        // The session is removed before anything else, so a second stop finds nothing and returns
        // at once.
        Session session = ACTIVE.remove(player.getUUID());
        if (session == null) return;
        EmCasts.visual(player, ID, 0, session.anchor, 0F, false);
        AbilitySyncEvents.sync(player, true);
    }

    static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // The grip lets go when the key does, or when its block is no longer metal.
        if (!EmCasts.holds(player, data, ID, session) || !EmCasts.metal(player.level().getBlockState(session.block))) {
            stop(player);
            return;
        }
        // The age advances only after the hold and metal checks pass, so a tick that ends the grip
        // does not count.
        session.age++;
        float p = data.getProficiency(ID);
        // The overload argument is 0, so each tick of pull costs CP alone; running short ends the
        // grip.
        if (!data.consumeRunning(ID, cpPerTick(p), 0F, EmCasts.creative(player))) {
            stop(player);
            return;
        }
        // The vector runs from the middle of the caster's box (feet plus half its height) to the
        // grip point.
        Vec3 to = session.anchor.subtract(player.position().add(0, player.getBbHeight() / 2, 0));
        // For example, at p = 0 with distance 3 the speed is min(0.6, 1.5 * 0.5 + 0.1 = 0.85) =
        // 0.6; at distance 2 it is min(0.6, 0.35) = 0.35; below 1.5 the motion is zero. Dividing
        // by distance makes the step exactly that speed.
        double distance = to.length();
        // Slows down on approach, so the pull ends at the grip instead of overshooting it.
        player.setDeltaMovement(distance < HOVER ? Vec3.ZERO
                : to.scale(Math.min(speed(p), (distance - HOVER) * 0.5 + 0.1) / distance));
        // Setting hurtMarked makes the server send the new motion to the client, and clearing
        // fallDistance keeps a drop after the pull from causing fall damage.
        player.hurtMarked = true;
        player.fallDistance = 0;
        AbilitySyncEvents.sync(player, false);
    }
}
