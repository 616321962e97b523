/*
 * A hold-and-release strike on the first target within RANGE. Holds are tracked per player by
 * VecManip.Sessions and run out after MAX_CHARGE ticks. release takes the session and needs at
 * least MIN_CHARGE ticks of age. It pays CP, Overload and cooldown before it strikes. A miss still
 * shows the wave and plays the sound at the aim point.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.VmWave;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Directed Shock: hold to gather a shock in the hand, release to drive it into the first target
 * within arm's reach, hurting it and knocking it back along the look.
 */
public final class DirectedShock {
    public static final Identifier ID = VecManip.id("dir_shock");

    /** Ticks the key must be held before a release strikes. */
    public static final int MIN_CHARGE = 6;
    /** Held longer than this, the gathered shock disperses and the cast ends. */
    public static final int MAX_CHARGE = 50;
    /** Reach of the strike (blocks). */
    public static final double RANGE = 3.0;
    /** Proficiency gained per hit. */
    public static final float GAIN = 0.003F;

    /**
     * Holds are stored per player under this skill's ID, with MAX_CHARGE as the tick limit.
     */
    private static final VecManip.Sessions<VecManip.Session> SESSIONS =
            new VecManip.Sessions<>(ID, MAX_CHARGE, null, null);

    private DirectedShock() {
    }

    /** Damage (7 → 15). */
    public static float damage(float proficiency) {
        return ArcGen.lerp(7, 15, proficiency);
    }

    /** Knockback speed along the look (0.7 → 1.2 blocks/tick). */
    public static double knockback(float proficiency) {
        return ArcGen.lerp(0.7F, 1.2F, proficiency);
    }

    /** CP per strike (90 → 50). */
    public static float cp(float proficiency) {
        return ArcGen.lerp(90, 50, proficiency);
    }

    /** Overload per strike (18 → 12). */
    public static float overload(float proficiency) {
        return ArcGen.lerp(18, 12, proficiency);
    }

    /** Cooldown in ticks (60 → 20). */
    public static int cooldown(float proficiency) {
        // Rounded to whole ticks; halfway values round up.
        return Math.round(ArcGen.lerp(60, 20, proficiency));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        return VecManip.hold(SESSIONS, player, data, slot, cp(data.getProficiency(ID)));
    }

    public static void renew(ServerPlayer player, int slot) {
        SESSIONS.renew(player, slot);
    }

    /** The release strikes, if the shock was gathered long enough and can be paid for. */
    public static void release(ServerPlayer player, int slot) {
        // take removes the session before the checks, so an early return still ends the hold.
        VecManip.Session session = SESSIONS.take(player, slot);
        PlayerAbilityData data = VecManip.data(player);
        if (session == null || session.age < MIN_CHARGE || data == null) {
            return;
        }
        float p = data.getProficiency(ID);
        // Payment comes before aiming, so a strike that finds nothing still costs CP and starts
        // the cooldown.
        if (!VecManip.pay(player, data, ID, cp(p), overload(p), cooldown(p))) {
            return;
        }
        Vec3 look = player.getLookAngle();
        // at defaults to the aim point at full reach, so a miss draws the wave there.
        Vec3 at = MdCasts.aim(player, RANGE);
        Entity target = VecManip.aimed(player, ID, RANGE);
        if (target != null) {
            at = target.getBoundingBox().getCenter();
            // Knockback and proficiency follow only when attack reports a hit.
            if (SkillCombat.attack(player, target, ID, damage(p))) {
                VecManip.push(target, look.scale(knockback(p)));
                data.addProficiency(ID, GAIN);
            }
        }
        // The wave size is fixed at 1.5 and does not grow with proficiency.
        VmWave.send(player.level(), at, look, 1.5F);
        EmCasts.play(player, AcademySoundIds.VM_DIRECTED_SHOCK, 0.5F, 1F);
    }

    /** The cancel key drops the gathered shock. */
    public static void cancel(ServerPlayer player, int slot) {
        SESSIONS.take(player, slot);
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }
}
