/*
 * Keeps one session per player in ACTIVE. start finds a metal block in sight, breaks it through
 * the safety gates, charges CP and overload, and opens a session holding the block's state and
 * origin. While carried, each tick moves the block CARRY blocks before the eyes and charges
 * cpPerTick. release sets a velocity and resets age, after which tick moves it through fly until
 * it meets an entity, meets a block or passes FLIGHT_TICKS. Every ending goes through stop, which
 * calls land, so the block is placed again or restored at its origin.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Magnetic Manipulation: lifts the metal block looked at and carries it before the caster while held.
 * Releasing the key throws it along the look line to hurt the first target in its path; the cancel key
 * sets it back down. Wherever the flight ends the block is placed again, so none is lost.
 */
public final class MagneticManipulation {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "mag_manip");
    /** Distance from the eyes at which the block is carried. */
    public static final double CARRY = 2.5;
    /** Longest flight in ticks; the block comes down where it is then. */
    public static final int FLIGHT_TICKS = 40;
    /** Proficiency per thrown block that hurt its target. */
    public static final float GAIN = 0.006F;

    private static final Map<UUID, Session> ACTIVE = EmCasts.sessions();

    /**
     * state is the lifted block and origin where it was taken from. pos starts at the centre of
     * the origin and always holds the block's current position, carried or flying.
     */
    private static final class Session extends EmCasts.Held {
        final BlockState state;
        final BlockPos origin;
        Vec3 pos;
        /** Null while carried; the velocity once thrown. */
        Vec3 flight;

        Session(ServerPlayer player, PlayerAbilityData data, int slot, BlockState state, BlockPos origin) {
            super(player, data, slot);
            this.state = state;
            this.origin = origin;
            this.pos = Vec3.atCenterOf(origin);
        }
    }

    private MagneticManipulation() {
    }

    /** Reach to a block (10 → 18 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(10, 18, p);
    }

    /** Damage of the thrown block (8 → 16). */
    public static float damage(float p) {
        return ArcGen.lerp(8, 16, p);
    }

    /** Throw speed in blocks per tick (1.5 → 2.5). */
    public static double speed(float p) {
        return ArcGen.lerp(1.5F, 2.5F, p);
    }

    public static float cp(float p) {
        return ArcGen.lerp(60, 40, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(20, 14, p);
    }

    /** CP per tick of carrying (1.5 → 1). */
    public static float cpPerTick(float p) {
        return ArcGen.lerp(1.5F, 1, p);
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A second start while a session runs only renews it for the given slot.
        if (ACTIVE.containsKey(player.getUUID())) {
            EmCasts.renew(ACTIVE, player, slot);
            return "";
        }
        String refusal = EmCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        BlockHitResult hit = EmCasts.metalInSight(player, range(p));
        BlockPos at = hit == null ? null : hit.getBlockPos();
        BlockState state = at == null ? null : player.level().getBlockState(at);
        // Only plain blocks the skill may break here are lifted: no block entities, nothing unbreakable.
        if (state == null || state.hasBlockEntity() || state.getDestroySpeed(player.level(), at) < 0
                || !AcademyConfig.canDestroy(player, at, ID)) {
            return "academy.cast.no_target";
        }
        // The break gates (protection, break event) may still refuse; a lift that cannot be paid puts
        // the block straight back.
        if (!SafetyService.breakBlock(SkillCombat.actor(player), at, RegistryViews.id(ID), false)) {
            return "academy.cast.no_target";
        }
        if (!data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) {
            // UPDATE_ALL notifies neighbours and sends the change to clients.
            player.level().setBlock(at, state, Block.UPDATE_ALL);
            return "academy.cast.cp";
        }
        Session session = new Session(player, data, slot, state, at);
        ACTIVE.put(player.getUUID(), session);
        // Opens the visual that visualMove moves each tick and stop closes.
        EmCasts.visual(player, ID, 0, session.pos, 0F, true);
        EmCasts.play(player, AcademySoundIds.EM_MAG_MANIP, 0.7F, 1.2F);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        EmCasts.renew(ACTIVE, player, slot);
    }

    /** Key up: throws the carried block along the look line. */
    public static void release(ServerPlayer player, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // Only the owning slot's release throws, and only once: a block already in flight ignores
        // further releases.
        if (session == null || session.slot != slot || session.flight != null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // The velocity is the look direction scaled by speed, 1.5 blocks per tick at p=0; without
        // data the p=0 speed is used.
        session.flight = player.getLookAngle().scale(speed(data == null ? 0F : data.getProficiency(ID)));
        session.age = 0; // from here the age counts the flight
        EmCasts.visual(player, ID, 1, session.pos, 0F, true);
        EmCasts.play(player, AcademySoundIds.EM_MAG_MANIP, 1.0F, 0.8F);
    }

    /** Cancel key: sets the carried block down where it is. */
    public static void cancel(ServerPlayer player, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // A flying block cannot be cancelled; it lands when its flight ends.
        if (session != null && session.slot == slot && session.flight == null) stop(player);
    }

    /** Ends the session; a carried or flying block is set down at its current place. */
    public static void stop(ServerPlayer player) {
        // Removed before landing, so a repeated stop does nothing.
        Session session = ACTIVE.remove(player.getUUID());
        if (session == null) return;
        // The landing cell is the block containing the current position.
        land(player, session, BlockPos.containing(session.pos));
        EmCasts.visual(player, ID, 0, session.pos, 0F, false);
        AbilitySyncEvents.sync(player, true);
    }

    static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // age counts carry ticks before release and flight ticks after.
        session.age++;
        if (session.flight == null) {
            // Carrying: needs the held key and a paid tick.
            if (!EmCasts.holds(player, data, ID, session)
                    || !data.consumeRunning(ID, cpPerTick(data.getProficiency(ID)), 0F, EmCasts.creative(player))) {
                stop(player);
                return;
            }
            session.pos = player.getEyePosition().add(player.getLookAngle().scale(CARRY));
        } else if (!fly(player, data, session)) {
            return;
        }
        EmCasts.visualMove(player, ID, session.pos);
        AbilitySyncEvents.sync(player, false);
    }

    /** One tick of flight; false when the flight ended (and the session with it). */
    private static boolean fly(ServerPlayer player, PlayerAbilityData data, Session session) {
        Vec3 next = session.pos.add(session.flight);
        // Checked before moving: a dead player, a change of level or a flight past FLIGHT_TICKS
        // lands the block at its last position. With age reset on release, the block moves at most
        // 40 times.
        if (!player.isAlive() || session.level != player.level() || session.age > FLIGHT_TICKS) {
            stop(player);
            return false;
        }
        // Looks for the first target along the segment from the current position to the next.
        Entity target = MdCasts.first(player, ID, session.pos, next);
        if (target != null) {
            if (SkillCombat.attack(player, target, ID, damage(data == null ? 0F : data.getProficiency(ID)))
                    && data != null && data.hasLearned(ID)) {
                data.addProficiency(ID, GAIN);
            }
            // The block comes down where it met the target, not inside it.
            stop(player);
            return false;
        }
        Vec3 end = MdCasts.blockEnd(player, session.pos, next);
        // blockEnd gives next itself when nothing is in the way; an end more than 0.001 blocks
        // short means a block stopped the segment.
        if (end.distanceToSqr(next) > 1.0e-6) {
            // Stopped by a block: come to rest just before it.
            session.pos = end.subtract(session.flight.normalize().scale(0.5));
            stop(player);
            return false;
        }
        session.pos = next;
        return true;
    }

    /**
     * Places the block at {@code at} or the first cell of the three above where the place gates allow;
     * failing that it goes back to its origin, which restores what the skill took.
     */
    private static void land(ServerPlayer player, Session session, BlockPos at) {
        // Tries the cell itself, then up to three cells above; placement is tried only while the
        // player is still in the session's level.
        for (BlockPos cell : new BlockPos[]{at, at.above(), at.above().above(), at.above().above().above()}) {
            if (session.level == player.level()
                    && SafetyService.placeBlock(SkillCombat.actor(player), cell, session.state, RegistryViews.id(ID))) {
                return;
            }
        }
        // The origin is restored only if its cell can be replaced, so a block set there in the
        // meantime stays.
        if (session.level.getBlockState(session.origin).canBeReplaced()) {
            session.level.setBlock(session.origin, session.state, Block.UPDATE_ALL);
        }
    }
}
