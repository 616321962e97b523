/*
 * A hold-and-release ability that sets off a burst of air a few blocks ahead. VecManip.Sessions
 * tracks the hold per player, and a hold left past MAX_CHARGE ticks ends the cast. release takes
 * the session and needs at least MIN_CHARGE ticks of age. It pays CP, Overload and cooldown
 * together, then places the burst, hurts and pushes the targets in its radius and breaks weak
 * blocks near the point that was met. cancel takes the session and does nothing else.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.VmWave;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Directed Blastwave: hold to gather, release to burst the air at the point looked at, a few blocks
 * ahead. Everything around that point is hurt and thrown outwards, and weak blocks there break.
 */
public final class DirectedBlastwave {
    public static final Identifier ID = VecManip.id("dir_blast");

    /**
     * Ticks of holding needed before a release fires; an earlier release ends the hold with
     * nothing paid.
     */
    public static final int MIN_CHARGE = 6;
    /** Held longer than this, the gathered air disperses and the cast ends. */
    public static final int MAX_CHARGE = 50;
    /** How far ahead the burst can be set (blocks). */
    public static final double RANGE = 5.0;
    /** Radius within which blocks break. */
    public static final double BREAK_RADIUS = 1.5;
    /** Proficiency per target hurt, counted for at most three targets. */
    public static final float GAIN = 0.002F;

    /**
     * Holds are stored per player under this skill's ID, with MAX_CHARGE as the tick limit.
     */
    private static final VecManip.Sessions<VecManip.Session> SESSIONS =
            new VecManip.Sessions<>(ID, MAX_CHARGE, null, null);

    private DirectedBlastwave() {
    }

    /** Burst radius (2 → 3.5 blocks). */
    public static double radius(float proficiency) {
        return ArcGen.lerp(2F, 3.5F, proficiency);
    }

    /** Damage at the centre, half of it at the rim (8 → 18). */
    public static float damage(float proficiency) {
        return ArcGen.lerp(8, 18, proficiency);
    }

    /** Outward speed at the centre (0.8 → 1.4 blocks/tick). */
    public static double push(float proficiency) {
        return ArcGen.lerp(0.8F, 1.4F, proficiency);
    }

    /** Hardest block broken, as mining time (0.5 → 1.5: dirt, then stone). */
    public static float hardness(float proficiency) {
        return ArcGen.lerp(0.5F, 1.5F, proficiency);
    }

    /** CP (250 → 150). */
    public static float cp(float proficiency) {
        return ArcGen.lerp(250, 150, proficiency);
    }

    /** Overload (60 → 35). */
    public static float overload(float proficiency) {
        return ArcGen.lerp(60, 35, proficiency);
    }

    /** Cooldown in ticks (80 → 50). */
    public static int cooldown(float proficiency) {
        // Rounded to whole ticks; a value of 65.5 rounds up to 66.
        return Math.round(ArcGen.lerp(80, 50, proficiency));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // CP is taken from proficiency at press time; release computes all costs again at its own
        // proficiency.
        return VecManip.hold(SESSIONS, player, data, slot, cp(data.getProficiency(ID)));
    }

    public static void renew(ServerPlayer player, int slot) {
        SESSIONS.renew(player, slot);
    }

    /** The release bursts the air at the first target or block ahead, or at full range. */
    public static void release(ServerPlayer player, int slot) {
        // take removes the session before the checks, so every early return below still ends the
        // hold.
        VecManip.Session session = SESSIONS.take(player, slot);
        PlayerAbilityData data = VecManip.data(player);
        if (session == null || session.age < MIN_CHARGE || data == null) {
            return;
        }
        float p = data.getProficiency(ID);
        // A failed payment returns before any effect, so no burst, wave or sound comes from an
        // unpaid release.
        if (!VecManip.pay(player, data, ID, cp(p), overload(p), cooldown(p))) {
            return;
        }
        Vec3 look = player.getLookAngle();
        // Without an aimed entity the burst sits at the aim point; with one, it moves to the
        // centre of that entity's box.
        Vec3 end = MdCasts.aim(player, RANGE);
        Entity first = VecManip.aimed(player, ID, RANGE);
        if (first != null) {
            end = first.getBoundingBox().getCenter();
        }
        // Half a block back from what was met, so the block itself does not shade the burst.
        Vec3 center = end.subtract(look.scale(0.5));
        // blast returns how many targets were hurt; that count decides the proficiency gain.
        int hurt = VecManip.blast(player, ID, center, radius(p), damage(p), push(p));
        // Blocks break around end, the point met, while the burst is centred half a block back.
        VecManip.shatter(player, ID, end, BREAK_RADIUS, hardness(p));
        if (hurt > 0) {
            // The cap keeps large crowds from paying off more: 5 targets hurt give 3 × 0.002 =
            // 0.006.
            data.addProficiency(ID, GAIN * Math.min(hurt, 3));
        }
        // The wave is drawn at the burst centre, pointing along the look, with the same radius as
        // the damage.
        VmWave.send(player.level(), center, look, (float) radius(p));
        EmCasts.play(player, AcademySoundIds.VM_DIRECTED_BLAST, 0.8F, 1F);
    }

    public static void cancel(ServerPlayer player, int slot) {
        // The removed session is dropped, so nothing is paid and nothing fires.
        SESSIONS.take(player, slot);
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }
}
