/*
 * Hold-and-release skill built on VecManip sessions. start opens a session for the slot through
 * VecManip.hold with the current CP cost, and renew keeps it going. release takes the session and
 * strikes only if the session has reached the grip time and a target is within reach, paying CP,
 * overload and cooldown through VecManip.pay. cancel and stop drop sessions without any strike.
 * Every tuning value is an ArcGen.lerp over proficiency.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.BloodRetroEffect;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Blood Retrograde: hold to take hold of the blood of the creature within reach, release once the
 * grip is complete to turn its flow back, tearing it open from within.
 */
public final class BloodRetrograde {
    public static final Identifier ID = VecManip.id("blood_retro");

    /** Held longer than this, the grip slips and the cast ends. */
    public static final int MAX_HOLD = 100;
    /** Proficiency gained per target hurt. */
    public static final float GAIN = 0.004F;

    /**
     * One session table shared by the whole skill, with MAX_HOLD as its hold limit.
     */
    private static final VecManip.Sessions<VecManip.Session> SESSIONS =
            new VecManip.Sessions<>(ID, MAX_HOLD, null, null);

    private BloodRetrograde() {
    }

    /** Ticks of holding before the grip is complete (30 → 15). */
    public static int grip(float proficiency) {
        // Rounded to whole ticks: proficiency 0.5 gives round(22.5) = 23.
        return Math.round(ArcGen.lerp(30, 15, proficiency));
    }

    /** Reach (2.5 → 4 blocks). */
    public static double range(float proficiency) {
        // Example: 3.25 blocks at proficiency 0.5.
        return ArcGen.lerp(2.5F, 4F, proficiency);
    }

    /** Damage (20 → 35). */
    public static float damage(float proficiency) {
        return ArcGen.lerp(20, 35, proficiency);
    }

    /** CP (400 → 280). */
    public static float cp(float proficiency) {
        return ArcGen.lerp(400, 280, proficiency);
    }

    /** Overload (80 → 55). */
    public static float overload(float proficiency) {
        return ArcGen.lerp(80, 55, proficiency);
    }

    /** Cooldown in ticks (90 → 40). */
    public static int cooldown(float proficiency) {
        return Math.round(ArcGen.lerp(90, 40, proficiency));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        return VecManip.hold(SESSIONS, player, data, slot, cp(data.getProficiency(ID)));
    }

    public static void renew(ServerPlayer player, int slot) {
        SESSIONS.renew(player, slot);
    }

    /** With the grip complete and a target within reach, the release pays and strikes; otherwise nothing happens. */
    public static void release(ServerPlayer player, int slot) {
        VecManip.Session session = SESSIONS.take(player, slot);
        PlayerAbilityData data = VecManip.data(player);
        if (session == null || data == null) {
            return;
        }
        float p = data.getProficiency(ID);
        Entity target = VecManip.aimed(player, ID, range(p));
        // Payment is the last condition, so an early release or a missing target returns before
        // anything is paid. With p = 0, a release at age 29 does nothing, while one at age 30 can
        // strike.
        if (session.age < grip(p) || target == null || !VecManip.pay(player, data, ID, cp(p), overload(p), cooldown(p))) {
            return;
        }
        // CP and cooldown are already paid at this point. The proficiency gain and the effect
        // packet follow only an attack that reports a hit.
        if (SkillCombat.attack(player, target, ID, damage(p))) {
            data.addProficiency(ID, GAIN);
            BloodRetroEffect.send(player, target);
        }
        // The sound plays after any paid release, whether it hit or not.
        EmCasts.play(player, AcademySoundIds.VM_BLOOD_RETRO, 0.8F, 1F);
    }

    public static void cancel(ServerPlayer player, int slot) {
        // The result is ignored: cancelling ends the session with no payment and no strike.
        SESSIONS.take(player, slot);
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }
}
