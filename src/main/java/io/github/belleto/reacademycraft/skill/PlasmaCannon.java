/*
 * Server logic of a charge-and-fire skill built on VecManip.Sessions, which holds one Ball per
 * player and calls tick while it runs and ended when it stops. start only checks refusals and
 * opens a charging ball above the eyes; release, once the ball is old enough and payment succeeds,
 * frees it and fixes a target. tick then moves the free ball up to SPEED blocks a tick, halting at
 * blocks and entities, and burst hurts, pushes and breaks around it before stopping the session.
 * ended sends the final visual, whose value is the burst radius, or 0 when no burst ran.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.SkillVisualMove;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Plasma Cannon: hold to compress the air above the head into a ball of plasma. Released once
 * charged, the ball flies to the point looked at and bursts on the first thing it meets, hurting and
 * throwing everything around and breaking the blocks near it.
 *
 * <p>The ball is a {@link io.github.belleto.reacademycraft.network.SkillVisual} of this skill: kind
 * {@link #CHARGING} rides above the caster (value = ticks to full charge), kind {@link #FLYING} is
 * moved by {@link SkillVisualMove}; switched off, its value is the burst radius (0 when it just
 * fades).</p>
 */
public final class PlasmaCannon {
    public static final Identifier ID = VecManip.id("plasma_cannon");

    public static final int CHARGING = 0;
    public static final int FLYING = 1;
    /** Held longer than this, the ball falls apart. */
    public static final int MAX_HOLD = 200;
    /** Height of the ball above the eyes while charging. */
    public static final double HEIGHT = 2.5;
    /** How far away the ball can be sent (blocks). */
    public static final double RANGE = 48.0;
    /** Flight speed (blocks/tick). */
    public static final double SPEED = 1.5;
    /** A ball still flying after this many ticks bursts where it is. */
    public static final int FLIGHT_TICKS = 60;
    /** Outward speed at the centre of the burst. */
    public static final double PUSH = 1.6;
    /** Proficiency gained per burst that hurt something. */
    public static final float GAIN = 0.01F;

    /**
     * pos is where the ball is shown; target is fixed on release; burst stays 0 unless burst ran,
     * and ended sends that value.
     */
    private static final class Ball extends VecManip.Session {
        Vec3 pos;
        Vec3 target = Vec3.ZERO;
        float burst;

        Ball(ServerPlayer player, PlayerAbilityData data, int slot) {
            super(player, data, slot, true);
            pos = above(player);
        }
    }

    /**
     * MAX_HOLD, tick and ended are handed to the session holder, which drives the ball's life.
     */
    private static final VecManip.Sessions<Ball> SESSIONS =
            new VecManip.Sessions<>(ID, MAX_HOLD, PlasmaCannon::tick, PlasmaCannon::ended);

    private PlasmaCannon() {
    }

    /** Ticks to full charge (60 → 30). */
    public static int charge(float proficiency) {
        return Math.round(ArcGen.lerp(60, 30, proficiency));
    }

    /** Burst radius (4 → 6 blocks). */
    public static double radius(float proficiency) {
        return ArcGen.lerp(4F, 6F, proficiency);
    }

    /** Damage at the centre, half of it at the rim (30 → 60). */
    public static float damage(float proficiency) {
        return ArcGen.lerp(30, 60, proficiency);
    }

    /** Hardest block broken, as mining time (2 → 3). */
    public static float hardness(float proficiency) {
        return ArcGen.lerp(2, 3, proficiency);
    }

    /** CP (1500 → 900). */
    public static float cp(float proficiency) {
        return ArcGen.lerp(1500, 900, proficiency);
    }

    /** Overload (200 → 120). */
    public static float overload(float proficiency) {
        return ArcGen.lerp(200, 120, proficiency);
    }

    /** Cooldown in ticks (200 → 100). */
    public static int cooldown(float proficiency) {
        return Math.round(ArcGen.lerp(200, 100, proficiency));
    }

    private static Vec3 above(ServerPlayer player) {
        return player.getEyePosition().add(0, HEIGHT, 0);
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A second start while a ball exists does nothing and reports no refusal.
        if (SESSIONS.get(player) != null) {
            return "";
        }
        float p = data.getProficiency(ID);
        // cp(p) is passed to the refusal check only; the CP is paid on release through
        // VecManip.pay.
        String refusal = VecManip.refusal(player, data, ID, slot, cp(p));
        if (!refusal.isEmpty()) {
            return refusal;
        }
        Ball ball = new Ball(player, data, slot);
        SESSIONS.put(player, ball);
        EmCasts.visual(player, ID, CHARGING, ball.pos, charge(p), true);
        // The loop plays while this exact ball is the session and still charging, so release, stop
        // or a replacing ball silences it.
        EmCasts.loop(player, AcademySoundIds.VM_PLASMA_CANNON, () -> SESSIONS.get(player) == ball && !ball.free);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        SESSIONS.renew(player, slot);
    }

    /** Released charged and paid for, the ball flies off; released early, it fades. */
    public static void release(ServerPlayer player, int slot) {
        Ball ball = SESSIONS.get(player);
        if (ball == null || ball.slot != slot || ball.free) {
            return;
        }
        PlayerAbilityData data = VecManip.data(player);
        float p = data == null ? 0F : data.getProficiency(ID);
        // Charge is ball.age against charge(p) at the current proficiency, so p=0 needs 60 ticks.
        // Thanks to the short-circuit, pay runs only for a charged ball; a missing data or failed
        // check makes the ball fade with no cost.
        if (data == null || ball.age < charge(p) || !VecManip.pay(player, data, ID, cp(p), overload(p), cooldown(p))) {
            SESSIONS.stop(player);
            return;
        }
        ball.free = true;
        // Age restarts so the FLIGHT_TICKS limit in tick counts from the release.
        ball.age = 0;
        ball.pos = above(player);
        Entity aimed = VecManip.aimed(player, ID, RANGE);
        // An aimed entity's box centre, else the point MdCasts.aim gives within RANGE; the target
        // is fixed now and does not follow a moving entity.
        ball.target = aimed != null ? aimed.getBoundingBox().getCenter() : MdCasts.aim(player, RANGE);
        EmCasts.visual(player, ID, FLYING, ball.pos, 0F, true);
    }

    public static void cancel(ServerPlayer player, int slot) {
        SESSIONS.take(player, slot);
    }

    /** Ends the cast; a ball in flight fades without bursting. */
    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }

    private static void tick(ServerPlayer player, Ball ball) {
        if (!ball.free) {
            // A charging ball only follows the head; nothing else happens until release.
            ball.pos = above(player);
            return;
        }
        Vec3 way = ball.target.subtract(ball.pos);
        double left = way.length();
        // With SPEED or less left the ball jumps onto the target, which also avoids dividing by a
        // zero length; otherwise it steps SPEED along the way, so 4 blocks left gives a 1.5 block
        // step.
        Vec3 next = left <= SPEED ? ball.target : ball.pos.add(way.scale(SPEED / left));
        Vec3 stopped = MdCasts.blockEnd(player, ball.pos, next);
        Entity met = MdCasts.first(player, ID, ball.pos, stopped);
        // Blocked when blockEnd cut the step short by more than 0.001 block.
        boolean blocked = stopped.distanceToSqr(next) > 1.0e-6;
        ball.pos = met != null ? met.getBoundingBox().getCenter() : stopped;
        // Bursts on an entity, a block, reaching the target, or an age past FLIGHT_TICKS;
        // otherwise only the new position is sent.
        if (met != null || blocked || left <= SPEED || ball.age > FLIGHT_TICKS) {
            burst(player, ball);
        } else {
            EmCasts.visualMove(player, ID, ball.pos);
        }
    }

    private static void burst(ServerPlayer player, Ball ball) {
        PlayerAbilityData data = VecManip.data(player);
        float p = data == null ? 0F : data.getProficiency(ID);
        // The radius is stored before stopping so ended sends it; without data, proficiency 0
        // values are used.
        ball.burst = (float) radius(p);
        int hurt = VecManip.blast(player, ID, ball.pos, ball.burst, damage(p), PUSH);
        // Blocks break only within half the radius.
        VecManip.shatter(player, ID, ball.pos, ball.burst / 2, hardness(p));
        // Proficiency grows only when the blast hurt something.
        if (hurt > 0 && data != null) {
            data.addProficiency(ID, GAIN);
        }
        player.level().playSound(null, ball.pos.x, ball.pos.y, ball.pos.z,
                MdCasts.sound(AcademySoundIds.VM_PLASMA_CANNON_T), SoundSource.PLAYERS, 4F, 1F);
        // Ends the session, after which ended switches the visual off with the burst radius.
        SESSIONS.stop(player);
    }

    private static void ended(ServerPlayer player, Ball ball) {
        // The kind follows the free flag, so a charging ball and a flying one are each switched
        // off as the kind the client shows.
        EmCasts.visual(player, ID, ball.free ? FLYING : CHARGING, ball.pos, ball.burst, false);
    }
}
