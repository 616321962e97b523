package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.SelfNotice;
import io.github.belleto.reacademycraft.network.SkillModeState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Server-authoritative White Wing Flight: take-off, upkeep, hover/move/Fast modes, wall impacts
 * and landing.
 */
@EventBusSubscriber(modid = "academy")
public final class WhiteWingFlight {

    public static final net.minecraft.resources.Identifier ID = io.github.belleto.reacademycraft.skill.DarkMatter.FLIGHT;

    /** Proficiency gained per tick of real movement. */
    public static final float GAIN_PER_TICK = 0.00005f;

    /** This process's active flight sessions. */
    private static final java.util.Map<java.util.UUID, Session> ACTIVE = new java.util.HashMap<>();

    /** Process-monotonic session counter. */
    private static int epochs;

    /** Ticks after a guard during which Fast cannot be switched on again. */
    public static final int GUARD_LOCK_TICKS = 18;

    /** Input epoch requesting a take-off. */
    public static final int TAKEOFF = -1;

    /** Input epoch requesting a stop. */
    public static final int STOP = -2;

    /** Ticks after take-off during which landing is not checked. */
    public static final int LAND_GRACE_TICKS = 10;

    /** Downward probe distance for the ground contact check. */
    public static final double LAND_GAP = 0.01;

    /** Consecutive grounded ticks that end the flight. */
    public static final int LAND_SERVER_TICKS = 20;

    private static final class Session {
        /** Reconciles client latches against the live session. */
        final int epoch = ++WhiteWingFlight.epochs;
        final net.minecraft.world.level.Level level;
        boolean moving;
        /** Fast wing mode. */
        boolean fast;
        /** Forced hover after the upkeep stepped down from moving. */
        boolean safetyHover;
        PlayerAbilityData.Upkeep upkeep;
        /** Whether this session granted mayfly and must take it back. */
        boolean lent;

        /** Previous tick's horizontal speed, for wall-impact damage. */
        double lastSpeed;

        /** Position at the previous tick. */
        Vec3 lastPos;

        /** Game time of the last guard; gates switching Fast back on. */
        long guardedAt = Long.MIN_VALUE / 2;

        int groundTicks;

        /** Ticks since take-off; landing checks skip the first ones. */
        int age;

        Session(ServerPlayer p) {
            this.level = p.level();
            this.lastPos = p.position();
        }
    }

    private WhiteWingFlight() {
    }

    private static PlayerAbilityData data(ServerPlayer p) {
        return AbilityCapabilities.of(p).orElse(null);
    }

    /** Wing speeds interpolated by proficiency. */
    public static double horizontalSpeed(float p) {
        return ArcGen.lerp(6.0f, 12.0f, p);
    }

    public static double verticalSpeed(float p) {
        return ArcGen.lerp(4.0f, 8.0f, p);
    }

    public static double cruiseSpeed(float p) {
        return ArcGen.lerp(16.0f, 32.0f, p);
    }

    public static double diveSpeed(float p) {
        // At 1.5 times cruise, a dive reaches the speed where turnLimit bottoms out at 80.
        return cruiseSpeed(p) * 1.5;
    }

    /** Extra cost per second of moving (or Fast) over hovering. */
    public static float netLoss(float p, boolean fast, float g0) {
        // Due values are per tick; multiplying by 20 gives a per-second cost.
        return ((fast ? FlightCost.fastDue(p, g0) : FlightCost.moveDue(p, g0)) - FlightCost.hoverDue(p, g0)) * 20.0f;
    }

    /** The per-tick upkeep due for the current mode. */
    public static float due(float p, float gain, boolean flying, boolean sprint) {
        if (!flying) return FlightCost.hoverDue(p, gain);
        return sprint ? FlightCost.fastDue(p, gain) : FlightCost.moveDue(p, gain);
    }

    public static float hoverShare(float p) {
        return FlightCost.hoverShare(p);
    }

    public static float takeoffCp(float p) {
        return FlightCost.takeoffCp(p);
    }

    public static float takeoffOverload(float p) {
        return FlightCost.takeoffOverload(p);
    }

    /**
     * Turn capacity as a function of horizontal speed: 120 at or below cruise, tapering to 80 at
     * 1.5 times cruise.
     */
    public static double turnLimit(double horizontalSpeed, double cruiseSpeed) {
        // Example: cruise 16 and speed 20 give alpha 4 / 8 = 0.5, so the limit is 100.
        double alpha =
                Math.max(0, Math.min(1, (horizontalSpeed - cruiseSpeed) / (cruiseSpeed * 0.5)));
        return 120.0 + (80.0 - 120.0) * alpha;
    }

    public static boolean active(ServerPlayer p) {
        return ACTIVE.containsKey(p.getUUID());
    }

    /** Fast wing mode is active. */
    public static boolean fast(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        return s != null && s.fast;
    }

    /** A movement input is held and not overridden by the safety hover. */
    public static boolean moving(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        return s != null && s.moving && !s.safetyHover;
    }

    /** Forced hover after the upkeep stepped down. */
    public static boolean safetyHover(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        return s != null && s.safetyHover;
    }

    /** The current session epoch, or -1 if this mode is not active. */
    public static int epoch(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        return s == null ? -1 : s.epoch;
    }

    /** Landing is bottom contact while not rising. */
    public static boolean landed(Entity e, double dy) {
        // The box is shrunk sideways so that touching a wall does not count as ground. Vertical
        // drift up to 0.001 is tolerated.
        return dy <= 0.001
                && !e.level().noCollision(
                e, e.getBoundingBox().deflate(0.001, 0.0, 0.001).move(0.0, -LAND_GAP, 0.0));
    }

    private static boolean allowed(ServerPlayer p, PlayerAbilityData d) {
        return p.isAlive()

                && d != null
                && !d.isReadOnly()
                && d.canUseAbility(ID)
                && io.github.belleto.reacademycraft.skill.DarkMatter.CATEGORY.equals(d.getAbility())
                && d.hasLearned(ID)
                && !p.isSpectator();
    }

    /**
     * Takes off: charges the take-off cost, starts the upkeep and lends flight. Returns an empty
     * string on success (or when already flying), otherwise the failure message key.
     */
    public static String takeoff(ServerPlayer p, PlayerAbilityData d) {

        // An existing session counts as success and is not charged again.
        if (ACTIVE.containsKey(p.getUUID())) return "";
        if (!p.isAlive()
                || d.isReadOnly()
                || p.isSpectator()
                || p.isPassenger()
                || !io.github.belleto.reacademycraft.skill.DarkMatter.CATEGORY.equals(d.getAbility())
                || !d.hasLearned(ID)) return "academy.cast.unlearned";
        if (!d.isActive()) return "academy.cast.inactive";
        if (d.lockBlocks(ID)) return "academy.cast.overload";
        if (d.isInterfering()) return "academy.cast.interfered";
        boolean cp = p.getAbilities().instabuild;
        float pr = d.getProficiency(ID);
        if (!d.consume(ID, takeoffCp(pr), takeoffOverload(pr), cp)) return "academy.cast.cp";
        var s = new Session(p);
        ACTIVE.put(p.getUUID(), s);
        s.upkeep = d.startUpkeep(ID, () -> p.getAbilities().instabuild);
        // If no upkeep starts, the entry is removed again so active() does not report a flight.
        if (s.upkeep == null) {
            ACTIVE.remove(p.getUUID());
            return "academy.cast.unlearned";
        }
        // The upkeep recomputes its due each tick from the live mode, so a safety hover is charged
        // as a hover even while input is held.
        s.upkeep.stepDown(() -> stepDown(p, s)).custom(gain -> {
            float pp = d.getProficiency(ID);
            boolean mov = s.moving && !s.safetyHover;
            return due(pp, (float) gain, mov, s.fast);
        });
        lendFlight(p, s);
        send(p, s, true);
        SkillModeState.send(p, ID, true);
        AbilitySyncEvents.sync(p, true);
        return "";
    }

    /** Ends the session, stops the upkeep and gives the lent flight back. */
    public static void stop(ServerPlayer p) {
        var s = ACTIVE.remove(p.getUUID());
        if (s == null) return;
        giveBackFlight(p, s);
        var d = data(p);
        if (d != null) d.endUpkeep(s.upkeep);
        p.fallDistance = 0;
        DarkWingAction.send(p, 5, 0, 0.0f);
        notifyOff(p, s.epoch);
    }

    private static void notifyOff(ServerPlayer p, int epoch) {
        SelfNotice.send(p, new io.github.belleto.reacademycraft.network.WhiteWingFlightState(
                false, epoch, false, false));
        SkillModeState.send(p, ID, false);
    }

    private static void lendFlight(ServerPlayer p, Session s) {
        var a = p.getAbilities();
        // If the player already has mayfly, it was not lent, so stopping will not take it away.
        if (a.mayfly) return;
        a.mayfly = true;
        s.lent = true;
        p.onUpdateAbilities();
    }

    private static void giveBackFlight(ServerPlayer p, Session s) {
        // Creative and spectator players keep their flight even when it was lent.
        if (!s.lent || p.isCreative() || p.isSpectator()) return;
        var a = p.getAbilities();
        a.mayfly = false;
        a.flying = false;
        p.onUpdateAbilities();
    }

    public static int mode(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        return s == null ? 0 : s.fast ? 2 : 1; // 0 off · 1 normal · 2 fast
    }

    // ---------- net + tick. ----------

    /** Broadcasts the wing mode and sends the session state to the player. */
    private static void send(ServerPlayer p, Session s, boolean render) {
        DarkWingAction.send(p, 5, !render ? 0 : s.fast ? 2 : 1, 0.0f);

        SelfNotice.send(p, new io.github.belleto.reacademycraft.network.WhiteWingFlightState(
                render, s.epoch, s.fast, s.safetyHover));
    }

    /**
     * One client intent. {@code -1} takes off, {@code -2} lands, any other value operates the
     * session with that epoch.
     */
    public static void input(
            ServerPlayer p, int epoch, boolean held, boolean boostEdge) {
        if (epoch == -2) {
            if (ACTIVE.containsKey(p.getUUID())) {
                lastStop = "client request";
                stop(p);
            } else notifyOff(p, 0);
            return;
        }
        if (epoch == -1) {
            var d = data(p);
            if (d != null) takeoff(p, d);
            return;
        }
        var s = ACTIVE.get(p.getUUID());
        if (s == null) {
            // The client's own epoch is echoed back so it can clear that latch.
            notifyOff(p, epoch);
            return;
        }
        // Inputs latched against an older session are ignored.
        if (s.epoch != epoch) return;
        var d = data(p);
        if (d == null) return;
        s.moving = held;
        if (s.safetyHover) {
            // Safety hover ends only once input is released and the safety check permits the extra
            // moving cost per tick. netLoss is per second, hence the division by 20.
            if (!held && d.safetyWouldPermit(ID, netLoss(d.getProficiency(ID), false, d.g0PerTick()) / 20f)) {
                s.safetyHover = false;
                send(p, s, true);
            }
            // Boost edges are ignored while the safety hover holds.
            return;
        }
        if (boostEdge) {
            // Only switching Fast on is gated; switching it off is always allowed.
            if (!s.fast && guardLocked(p, s)) {
                // The unchanged state is resent so the client drops its toggle.
                send(p, s, true);
                return;
            }
            s.fast = !s.fast;
            send(p, s, true);
        }
    }

    /** Last stop cause (test diagnostics). */
    private static String lastStop = "";

    public static String lastStopReason() {
        return lastStop;
    }

    private static void tick(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        if (s == null) return;
        s.age++;
        var d = data(p);
        // The session is bound to the level it started in; any level change ends it.
        if (!allowed(p, d) || s.level != p.level() || !d.upkeepHeld(s.upkeep)) {
            lastStop = !allowed(p, d)
                    ? "not allowed (active=" + (d != null && d.isActive()) + " overload="
                    + (d != null && d.isOverloadLocked()) + " interfering=" + (d != null && d.isInterfering()) + ")"
                    : s.level != p.level() ? "level" : "upkeep (cp=" + d.getCp() + ")";
            stop(p);
            return;
        }
        // This runs every tick, so mayfly is granted again if something cleared it mid-flight.
        lendFlight(p, s);
        // This is reset every tick so ending the flight never deals fall damage.
        p.fallDistance = 0;
        // This must run before lastPos is overwritten below, because dy is the rise since the
        // previous tick.
        if (s.age > LAND_GRACE_TICKS
                && landed(p, p.getY() - s.lastPos.y)) {
            // Twenty grounded ticks in a row are needed; any airborne tick resets the count.
            if (++s.groundTicks >= LAND_SERVER_TICKS) {
                lastStop = "landed (server)";
                stop(p);
                return;
            }
        } else s.groundTicks = 0;
        d.getProficiency(ID);

        // The velocity is taken from the real displacement since the last tick.
        var delta = p.position().subtract(s.lastPos);
        s.lastPos = p.position();
        // The server's motion is set to the actual displacement, so the speeds used below reflect
        // real movement.
        p.setDeltaMovement(delta);
        double sp = delta.horizontalDistance();

        if (s.fast && p.horizontalCollision) {
            // A Fast wall hit hurts by the speed lost and drops out of Fast.
            double dv = s.lastSpeed - sp;
            // Damage is ten per block-per-tick of speed lost, minus 3. A drop of 0.5 gives 2; a
            // drop of 0.3 or less gives no damage.
            float dmg = (float) (dv * 10 - 3);
            if (dmg > 0) p.hurtServer(p.level(), p.damageSources().flyIntoWall(), dmg);
            s.fast = false;
            send(p, s, true);
            // Damage can end or replace the session, so stop here unless this session is still the
            // live one.
            if (ACTIVE.get(p.getUUID()) != s) return;
        }
        // Proficiency grows only with real movement while moving.
        if (s.moving && !s.safetyHover && delta.lengthSqr() > 1e-6) d.addProficiency(ID, GAIN_PER_TICK);

        // This is updated only after the impact check, so dv compares the previous tick's speed
        // with this one's.
        s.lastSpeed = sp;

        AbilitySyncEvents.sync(p, false);
    }

    /** Runs {@link #tick} outside the tick event; for tests. */
    public static void tickForTest(ServerPlayer p) {
        tick(p);
    }

    /**
     * Steps the session down one mode when the upkeep can no longer be paid: Fast to normal,
     * then moving to safety hover. Returns false when there is nothing left to step down.
     */
    private static boolean stepDown(ServerPlayer p, Session s) {
        // A stale callback from a replaced session does nothing.
        if (ACTIVE.get(p.getUUID()) != s) return false;
        if (s.fast) {
            s.fast = false;
            send(p, s, true);
            return true;
        }
        // This returns false when already hovering or not moving, leaving the upkeep nothing more
        // to shed.
        if (s.moving && !s.safetyHover) {
            s.safetyHover = true;
            send(p, s, true);
            return true;
        }
        return false;
    }

    /** Fast stays locked for GUARD_LOCK_TICKS ticks after a guard. */
    private static boolean guardLocked(ServerPlayer p, Session s) {
        // guardedAt starts at Long.MIN_VALUE / 2 so this subtraction cannot overflow. A start of
        // Long.MIN_VALUE would wrap negative and read as locked.
        return p.level().getGameTime() - s.guardedAt < GUARD_LOCK_TICKS;
    }

    public static boolean guardLocked(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        return s != null && guardLocked(p, s);
    }

    /** Records a guard and drops out of Fast. */
    public static void guarded(ServerPlayer p) {
        var s = ACTIVE.get(p.getUUID());
        if (s == null) return;
        s.guardedAt = p.level().getGameTime();
        if (s.fast) {
            s.fast = false;
            send(p, s, true);
        }
    }

    // ---------- lifecycle cleanup. ----------

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer p) tick(p);
    }

    /** Logout / dimension change / clone end the mode. */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) stop(p);
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // The entry is removed by UUID; when the event's entity is a server player, flight is
        // given back and the client is told the mode is off.
        var s = ACTIVE.remove(e.getEntity().getUUID());
        if (s != null && e.getEntity() instanceof ServerPlayer p) {
            giveBackFlight(p, s);
            notifyOff(p, s.epoch);
        }
    }

    /** Sessions do not survive a server stop. */
    @SubscribeEvent
    public static void stopped(net.neoforged.neoforge.event.server.ServerStoppedEvent e) {
        // Every session is forgotten without running stop.
        ACTIVE.clear();
    }
}
