/*
 * Runs JET-Engine flights as one session per player UUID. start pays the take-off cost, opens an
 * upkeep priced by FlightCost.jetDue, lends mayfly if the player lacked it and announces the mode.
 * A second press lands the flight, and a passive start takes a running flight over. Each player
 * tick checks that the flight still stands, counts grounded ticks after the grace period, sets the
 * velocity along the look and rams entities in the path. It sends the aim every AIM_TICKS ticks.
 * stop ends the upkeep, takes back lent flight and clears the pilot's aim and mode; every ending
 * goes through it except server stop.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AimState;
import io.github.belleto.reacademycraft.network.SelfNotice;
import io.github.belleto.reacademycraft.network.SkillModeState;
import io.github.belleto.reacademycraft.network.SkillVisual;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * JET-Engine: a toggled (or passive) flight that drives the caster along the look at a speed set by
 * proficiency, ramming the targets in the way. While it flies, {@link JetFrontDefense} softens hits
 * from ahead. It lands after {@link #LAND_TICKS} ticks on the ground. Take-off and upkeep are priced
 * by {@link FlightCost}.
 */
@EventBusSubscriber(modid = "academy")
public final class JetEngine {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "jet_engine");
    /** Proficiency per tick of real flight, and per target rammed. */
    public static final float GAIN_PER_TICK = 0.00005F;
    public static final float GAIN_PER_HIT = 0.002F;
    /** Ticks after take-off with no landing check, and grounded ticks that end the flight. */
    public static final int LAND_GRACE_TICKS = 10;
    public static final int LAND_TICKS = 10;
    /** Ticks before one target is rammed again. */
    public static final int RAM_TICKS = 10;
    /** Ticks between aim updates to the pilot. */
    public static final int AIM_TICKS = 5;

    private static final class Session {
        final Level level;
        final int preset;
        int slot;
        int age;
        int grounded;
        /** Proficiency at take-off: the strength of the front defense. */
        final float exp;
        PlayerAbilityData.Upkeep upkeep;
        /** Whether this flight lent mayfly and must take it back. */
        boolean lent;
        Vec3 last;
        /**
         * Maps the UUID of each rammed entity to the session age when it was hit; entries expire
         * after RAM_TICKS.
         */
        final Map<UUID, Integer> rammed = new HashMap<>();

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            // Read once at take-off, so later proficiency gains do not change this value or the
            // speed sent with the visual.
            this.exp = data.getProficiency(ID);
            this.last = player.position();
        }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private JetEngine() {
    }

    /** Flight speed in blocks per tick (0.8 → 1.6). */
    public static double speed(float p) {
        return ArcGen.lerp(0.8F, 1.6F, p);
    }

    /** Damage of a ram (6 → 12). */
    public static float ramDamage(float p) {
        return ArcGen.lerp(6, 12, p);
    }

    /** Flying. */
    public static boolean holding(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** The front defense holds for the whole flight. */
    public static boolean defending(ServerPlayer player) {
        return holding(player);
    }

    /** The proficiency the running flight took off with; 0 when not flying. */
    public static float sessionExp(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? 0F : s.exp;
    }

    public static boolean passive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s != null && s.slot == PassiveSkills.SLOT;
    }

    public static int ageOn(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? -1 : s.age;
    }

    /** Takes off, or lands a running flight; the passive start takes a slot flight over instead. */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        Session running = ACTIVE.get(player.getUUID());
        if (running != null) {
            // A slot press while flying lands the flight. A passive start instead marks the flight
            // passive and keeps it going.
            if (slot == PassiveSkills.SLOT) running.slot = slot;
            else stop(player);
            return "";
        }
        String refused = MdCasts.refusal(player, data, ID, PassiveSkills.slotMatches(data, ID, slot), true);
        if (!refused.isEmpty()) return refused;
        // Spectators and riders are turned away after the shared checks but before anything is
        // paid.
        if (player.isSpectator() || player.isPassenger()) return "academy.cast.unlearned";
        float p = data.getProficiency(ID);
        boolean creative = player.getAbilities().instabuild;
        // Take-off is paid before the session or its upkeep is created.
        if (!data.consumeQuiet(ID, FlightCost.takeoffCp(p), FlightCost.takeoffOverload(p), creative)) {
            return "academy.cast.cp";
        }
        Session session = new Session(player, data, slot);
        session.upkeep = data.startUpkeep(ID, () -> player.getAbilities().instabuild);
        if (session.upkeep == null) return "academy.cast.unlearned";
        // Replaces the upkeep's due with FlightCost.jetDue. The lambda reads the current
        // proficiency each time it is called, not the take-off value.
        session.upkeep.custom(g0 -> FlightCost.jetDue(data.getProficiency(ID), (float) g0));
        ACTIVE.put(player.getUUID(), session);
        Abilities abilities = player.getAbilities();
        // Only a player who could not already fly is lent mayfly. lent records this so that stop
        // takes back only what was given.
        if (!abilities.mayfly) {
            abilities.mayfly = true;
            session.lent = true;
            player.onUpdateAbilities();
        }
        visual(player, true);
        SkillModeState.send(player, ID, true);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** The cancel key of the flight's own slot lands it. */
    public static void stop(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null && s.slot == slot) stop(player);
    }

    /** Lands; idempotent. Lent flight goes back, except to creative and spectator players. */
    public static void stop(ServerPlayer player) {
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        if (data != null) data.endUpkeep(s.upkeep);
        // Creative and spectator players keep mayfly and flying even when the flight lent them.
        if (s.lent && !player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        // Resetting the fall distance keeps the height flown from counting as a fall when the
        // flight ends in the air.
        player.fallDistance = 0;
        visual(player, false);
        // Sent only to the pilot, with the final flag false, where the flight ticks send true.
        SelfNotice.send(player, new AimState(player.getId(), ID, player.getEyePosition(), false, false));
        SkillModeState.send(player, ID, false);
    }

    private static void visual(ServerPlayer player, boolean on) {
        // On start this runs after the session is stored, so sessionExp finds the take-off
        // proficiency. On stop the session is already gone, but the value is 0 anyway.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SkillVisual(player.getId(), ID, 0,
                player.position(), player.getLookAngle(), on ? (float) speed(sessionExp(player)) : 0F, on));
    }

    private static void tick(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        // If any condition fails, the flight lands through stop before anything moves this tick.
        if (!MdCasts.usable(player, data, ID) || s.level != player.level() || player.isSpectator()
                || player.isPassenger() || !PassiveSkills.sessionMatches(data, ID, s.preset, s.slot)
                || !data.upkeepHeld(s.upkeep)) {
            stop(player);
            return;
        }
        s.age++;
        // Landing is counted only after the grace period, and one airborne tick resets the count.
        // Touching ground from age 11 onward lands the flight on the tenth grounded tick in a row,
        // at age 20.
        if (s.age > LAND_GRACE_TICKS && (player.onGround() || player.verticalCollisionBelow)) {
            if (++s.grounded >= LAND_TICKS) {
                stop(player);
                return;
            }
        } else {
            s.grounded = 0;
        }
        float p = data.getProficiency(ID);
        Vec3 velocity = player.getLookAngle().scale(speed(p));
        // The velocity is set, not added, every tick, so the flight goes straight along the look
        // at full speed. hurtMarked makes the server send the new motion to the client.
        player.setDeltaMovement(velocity);
        player.hurtMarked = true;
        player.fallDistance = 0;
        ram(player, data, s, velocity);
        // If ram left a different session or none stored for this player, the rest of the tick is
        // skipped.
        if (ACTIVE.get(player.getUUID()) != s) return;
        // Proficiency is gained only after moving more than 0.01 blocks since the last tick (a
        // squared distance of 1.0e-4), so pushing against a wall earns nothing.
        if (player.position().distanceToSqr(s.last) > 1.0e-4) data.addProficiency(ID, GAIN_PER_TICK);
        s.last = player.position();
        // With AIM_TICKS at 5, the aim is sent at ages 1, 6, 11 and so on, starting on the first
        // flying tick.
        if (s.age % AIM_TICKS == 1) {
            // The aim is where one second of flight leads; it is valid while no block is in the way.
            Vec3 eye = player.getEyePosition();
            // For example, a speed of 1.2 blocks per tick puts the point 24 blocks ahead of the
            // eye.
            Vec3 ahead = eye.add(velocity.scale(20));
            Vec3 end = MdCasts.blockEnd(player, eye, ahead);
            // The aim is valid only when the block trace reached the full point ahead.
            SelfNotice.send(player, new AimState(player.getId(), ID, end, end.equals(ahead), true));
        }
        AbilitySyncEvents.sync(player, false);
    }

    /** Hurts and throws aside the targets the flight runs into this tick. */
    private static void ram(ServerPlayer player, PlayerAbilityData data, Session s, Vec3 velocity) {
        // Entries at least RAM_TICKS old are dropped first. An entity hit at age 30 can be rammed
        // again from age 40.
        s.rammed.values().removeIf(at -> s.age - at >= RAM_TICKS);
        float p = data.getProficiency(ID);
        // Searches the body box swept along this tick's velocity and widened by 0.3, so it catches
        // targets the flight passes through during the tick.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().expandTowards(velocity).inflate(0.3),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && ProjectileHitSeam.hittable(e)
                        && !s.rammed.containsKey(e.getUUID()) && SkillCombat.mayAttack(player, e, ID))) {
            // Recorded before the attack, so a failed attack still waits RAM_TICKS before the
            // entity can be tried again.
            s.rammed.put(e.getUUID(), s.age);
            if (SkillCombat.attackContact(player, (LivingEntity) e, ID, ramDamage(p))) {
                // Only a landed hit throws the target along the flight at 0.6 of its velocity and
                // earns proficiency.
                e.setDeltaMovement(e.getDeltaMovement().add(velocity.scale(0.6)));
                e.hurtMarked = true;
                data.addProficiency(ID, GAIN_PER_HIT);
            }
        }
    }

    public static void tickForTest(ServerPlayer player) {
        // Runs one flight tick directly, without the tick event.
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // The event fires for every player, but only server players fly here.
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Flights are dropped without stop, so no upkeep is ended, no lent mayfly is taken back
        // and no message is sent.
        ACTIVE.clear();
    }
}
