/*
 * Runs the Storm Wing flight on the server. toggle either lands a live flight, or checks the
 * refusal rules, opens a hover upkeep and registers a Wing in SESSIONS, which drives tick and
 * ended. The client's thrust reports arrive through input, tagged with the flight's epoch so stale
 * ones are dropped. Once the wings have spread, tick charges the thrust every tick and flips
 * stalled whenever payment starts or stops succeeding. state tells only the owner the phase and
 * the stall, while show sends the wing visual to players nearby.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.SelfNotice;
import io.github.belleto.reacademycraft.network.SkillModeState;
import io.github.belleto.reacademycraft.network.StormWingState;

import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Storm Wing: a toggled flight on wings of wind. The client steers ({@code ClientStormWing}) and
 * reports whether it thrusts; the server keeps the session, its epoch and its costs. Hovering is paid
 * as an upkeep; each tick of thrust pays the propulsion on top, and a thrust that cannot be paid
 * stalls (the client coasts) until it can.
 */
public final class StormWing {
    public static final Identifier ID = VecManip.id("storm_wing");

    /** Ticks the wings take to spread: state 0 until then, 1 (flight) after. */
    public static final int PREPARE_TICKS = 10;
    /** Proficiency gained per tick of paid thrust. */
    public static final float GAIN_PER_TICK = 0.00005F;
    /** SkillVisual kinds of the wings. */
    public static final int HOVER = 0;
    public static final int THRUST = 1;

    /** Process-wide flight counter; every input must carry its flight's epoch. */
    private static int epochs;

    private static final class Wing extends VecManip.Session {
        /**
         * Taken at construction from the shared counter, which only ever counts up, so every
         * flight of every player gets a distinct number.
         */
        final int epoch = ++epochs;
        boolean thrust;
        /**
         * True while thrust is wanted but the last charge failed; input clears it when the thrust
         * key is released.
         */
        boolean stalled;
        /** Whether this flight lent mayfly and must take it back. */
        boolean lent;

        Wing(ServerPlayer player, PlayerAbilityData data, int slot) {
            super(player, data, slot, false);
        }
    }

    private static final VecManip.Sessions<Wing> SESSIONS =
            new VecManip.Sessions<>(ID, 0, StormWing::tick, StormWing::ended);

    private StormWing() {
    }

    /** Target flight speed (0.7 → 1.2 blocks/tick). */
    public static double speed(float proficiency) {
        return ArcGen.lerp(0.7F, 1.2F, proficiency);
    }

    /**
     * A key direction (x = left, y = up, z = forward) in the world: forward follows the look, pitch
     * included; left stays level.
     */
    public static Vec3 worldSpace(Vec3 local, float yaw, float pitch) {
        double y = Math.toRadians(yaw);
        // directionFromRotation gives the look direction including pitch, scaled by local.z; the
        // sideways part uses yaw alone and the up part is added straight. Example: at yaw 0, x = 1
        // maps to (1, 0, 0).
        return Vec3.directionFromRotation(pitch, yaw).scale(local.z)
                .add(Math.cos(y) * local.x, local.y, Math.sin(y) * local.x);
    }

    /** Overload per second of thrust, from the configured pair (proficiency 0, 1). */
    public static float thrustOverload(float proficiency) {
        // Before the config is loaded the default pair is read, so callers get a value at any
        // time.
        List<? extends Double> ends = AcademyConfig.loaded() ? AcademyConfig.STORM_WING_THRUST_OVERLOAD.get()
                : AcademyConfig.STORM_WING_THRUST_OVERLOAD.getDefault();
        // A list of fewer than two entries gives zero overload instead of an index error; entries
        // after the second are ignored.
        return ends.size() < 2 ? 0F : ArcGen.lerp(ends.get(0).floatValue(), ends.get(1).floatValue(), proficiency);
    }

    /** CP per tick of thrust on top of the hover: the propulsion share plus the flat moving cost. */
    public static float thrustDue(float proficiency, float g0) {
        // The flat moving cost is given per second, so it is divided by 20 to a per-tick amount
        // before FlightCost adds it to the propulsion share.
        return FlightCost.stormPropelExtra(proficiency, g0, FlightCost.moveCpPerSecond(proficiency) / 20F);
    }

    /** CP per second the thrust costs now (0 while not thrusting or stalled). */
    public static float thrustCostPerSecond(ServerPlayer player, PlayerAbilityData data) {
        Wing wing = SESSIONS.get(player);
        // Multiplied by 20 to turn the per-tick due into a per-second figure; a stalled thrust
        // reports zero because nothing is being paid.
        return wing != null && wing.thrust && !wing.stalled
                ? thrustDue(data.getProficiency(ID), data.g0PerTick()) * 20F : 0F;
    }

    public static boolean active(ServerPlayer player) {
        return SESSIONS.get(player) != null;
    }

    public static boolean passive(ServerPlayer player) {
        Wing wing = SESSIONS.get(player);
        // True only when the flight was started from the passive slot.
        return wing != null && wing.slot == PassiveSkills.SLOT;
    }

    /** Takes off, or lands a running flight whatever slot was pressed. */
    public static String toggle(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A non-null result means a flight was live and is now stopped, so any press lands it,
        // whatever slot it came from.
        if (SESSIONS.stop(player) != null) {
            return "";
        }
        String refusal = VecManip.refusal(player, data, ID, slot, 0F);
        // Riding is refused with the generic blocked key when refusal itself had nothing to say.
        if (!refusal.isEmpty() || player.isPassenger()) {
            return refusal.isEmpty() ? "academy.cast.blocked" : refusal;
        }
        Wing wing = new Wing(player, data, slot);
        // The lambda reads instabuild each time it runs, not once here. A null upkeep means the
        // skill is not learned, and the wing is then never registered.
        wing.upkeep = data.startUpkeep(ID, () -> player.getAbilities().instabuild);
        if (wing.upkeep == null) {
            return "academy.cast.unlearned";
        }
        // The proficiency is read inside the lambda, so the hover cost follows proficiency gained
        // mid-flight.
        wing.upkeep.custom(g0 -> FlightCost.hoverDue(data.getProficiency(ID), (float) g0));
        // Put in before the sound loop starts, whose condition looks this wing up in SESSIONS.
        SESSIONS.put(player, wing);
        lend(player, wing);
        state(player, wing);
        show(player, wing);
        SkillModeState.send(player, ID, true);
        // The condition compares by identity with this wing, so it turns false once this flight
        // ends or another one replaces it.
        EmCasts.loop(player, AcademySoundIds.VM_STORM_WING, () -> SESSIONS.get(player) == wing);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }

    /** The client's thrust key; inputs from another flight than the live one are dropped. */
    public static void input(ServerPlayer player, int epoch, boolean thrust) {
        Wing wing = SESSIONS.get(player);
        if (wing == null) {
            // The client still flies a flight that has ended here: it is told so.
            SelfNotice.send(player, new StormWingState(-1, epoch, false));
            return;
        }
        // Drops inputs from another flight, and repeats of the current thrust value, so an
        // unchanged report sends nothing.
        if (wing.epoch != epoch || wing.thrust == thrust) {
            return;
        }
        wing.thrust = thrust;
        // Releasing thrust clears a stall and tells the owner, since a stall only has meaning
        // while thrusting.
        if (!thrust && wing.stalled) {
            wing.stalled = false;
            state(player, wing);
        }
        show(player, wing);
    }

    private static void tick(ServerPlayer player, Wing wing) {
        PlayerAbilityData data = VecManip.data(player);
        lend(player, wing);
        // Reset every tick, so landing after a long flight does not count the whole descent as a
        // fall.
        player.fallDistance = 0;
        // Sent once, on the tick the age equals PREPARE_TICKS, which moves the client's state from
        // 0 to 1.
        if (wing.age == PREPARE_TICKS) {
            state(player, wing);
        }
        // Before PREPARE_TICKS a thrust input is recorded but not charged.
        if (wing.thrust && wing.age >= PREPARE_TICKS) {
            float p = data.getProficiency(ID);
            // The overload is configured per second and divided by 20 for one tick; creative is
            // passed on to consumeRunning.
            boolean paid = data.consumeRunning(ID, thrustDue(p, data.g0PerTick()), thrustOverload(p) / 20F,
                    player.getAbilities().instabuild);
            // Only a change is sent. paid equal to stalled means a stalled wing has just been paid
            // or a flying one has just failed. Example: stalled false and paid false sets stalled
            // true and shows HOVER.
            if (paid == wing.stalled) {
                wing.stalled = !paid;
                state(player, wing);
                show(player, wing);
            }
            if (paid) {
                // Proficiency grows only on ticks whose thrust was paid.
                data.addProficiency(ID, GAIN_PER_TICK);
            }
        }
        AbilitySyncEvents.sync(player, false);
    }

    private static void ended(ServerPlayer player, Wing wing) {
        // Mayfly and flying are taken back only when this flight lent mayfly, and never from
        // creative or spectator players.
        if (wing.lent && !player.isCreative() && !player.isSpectator()) {
            player.getAbilities().mayfly = false;
            player.getAbilities().flying = false;
            player.onUpdateAbilities();
        }
        player.fallDistance = 0;
        // State -1 tells the client the flight is over; input sends the same message for a flight
        // the server no longer has.
        SelfNotice.send(player, new StormWingState(-1, wing.epoch, false));
        SkillModeState.send(player, ID, false);
        EmCasts.visual(player, ID, HOVER, player.position(), 0F, false);
    }

    /** Mayfly keeps the server from taking the client-driven flight for cheating; it is lent only if missing. */
    private static void lend(ServerPlayer player, Wing wing) {
        // Checked every tick, so if mayfly is cleared during the flight it is lent again and lent
        // records it.
        if (!player.getAbilities().mayfly) {
            player.getAbilities().mayfly = true;
            wing.lent = true;
            player.onUpdateAbilities();
        }
    }

    private static void state(ServerPlayer player, Wing wing) {
        // 0 while the wings spread and 1 once the age reaches PREPARE_TICKS, together with the
        // epoch and the stall.
        SelfNotice.send(player, new StormWingState(wing.age >= PREPARE_TICKS ? 1 : 0, wing.epoch, wing.stalled));
    }

    /** The wings as everyone nearby sees them: hovering, or thrusting. */
    private static void show(ServerPlayer player, Wing wing) {
        EmCasts.visual(player, ID, wing.thrust && !wing.stalled ? THRUST : HOVER, player.position(), 0F, true);
    }
}
