/*
 * Casts Ray Barrage in two steps. cast pays, sets the cooldown, draws an aiming ray and schedules
 * burst through MdCasts.later, capturing the aim direction. burst then scans living entities
 * around the caster and hurts each one whose direction from the caster's current eye lies inside
 * the fan; after that it draws the scatter beam.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Ray Barrage: a one-shot cast. An aiming ray marks the line; {@link #delay} ticks later it bursts
 * into a fan of rays ({@link #YAW_SPREAD}° either side, {@link #PITCH_SPREAD}° up and down) that hurts
 * every target in sight within it.
 */
public final class RayBarrage {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "ray_barrage");
    /** Half-angles of the fan, as the client draws it. */
    public static final float YAW_SPREAD = 55F;
    public static final float PITCH_SPREAD = 27.5F;
    /** Proficiency per target hurt. */
    public static final float GAIN = 0.002F;

    private RayBarrage() {
    }

    /** Reach (20 → 30 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(20, 30, p);
    }

    /** Damage per target (10 → 20). */
    public static float damage(float p) {
        return ArcGen.lerp(10, 20, p);
    }

    public static float cp(float p) {
        return ArcGen.lerp(300, 200, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(40, 25, p);
    }

    /** Ticks from the aim to the burst (12 → 6). */
    public static int delay(float p) {
        return Math.round(ArcGen.lerp(12, 6, p));
    }

    /** Cooldown in ticks (80 → 50). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(80, 50, p));
    }

    public static String cast(ServerPlayer player, PlayerAbilityData data) {
        String refused = MdCasts.refusal(player, data, ID, true, false);
        if (!refused.isEmpty()) return refused;
        float p = data.getProficiency(ID);
        // CP is paid here, at cast time, and burst never checks it again.
        if (!data.consume(ID, cp(p), overload(p), player.getAbilities().instabuild)) return "academy.cast.cp";
        data.setCooldown(ID, cooldown(p));
        Vec3 eye = player.getEyePosition();
        Vec3 aim = MdCasts.aim(player, range(p));
        MdCasts.ray(player, 0, BeamStyle.BARRAGE_AIM, eye, aim);
        MdCasts.play(player, AcademySoundIds.MD_RAY_SMALL, 1.0F);
        // The fan keeps the line aimed at the cast, from wherever the caster then stands.
        Vec3 dir = aim.subtract(eye);
        // Only the direction is captured; burst reads the proficiency and the eye position again
        // when it runs.
        MdCasts.later(player, delay(p), () -> burst(player, dir));
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    private static void burst(ServerPlayer player, Vec3 dir) {
        PlayerAbilityData data = MdCasts.data(player);
        // When the data object is missing or the direction has zero length, the burst ends with no
        // damage and no beam.
        if (data == null || dir.lengthSqr() < 1.0e-6) return;
        float p = data.getProficiency(ID);
        Vec3 eye = player.getEyePosition();
        float yaw = LightShieldGeometry.yaw(dir.normalize());
        float pitch = LightShieldGeometry.pitch(dir.normalize());
        double range = range(p);
        // The search box is a cube inflated by range around the caster; the distance test below
        // trims it to a sphere around the eye.
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(range),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && ProjectileHitSeam.hittable(e)
                        && SkillCombat.mayAttack(player, e, ID) && player.hasLineOfSight(e))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(eye);
            // A target sitting at the eye is skipped, since it has no direction.
            if (to.length() > range || to.lengthSqr() < 1.0e-6) continue;
            Vec3 unit = to.normalize();
            // Yaw uses a wrapping difference, so 170° and -170° count as 20° apart, while pitch is
            // compared directly. With YAW_SPREAD at 55, a target 60° off the aim line is spared.
            if (Mth.degreesDifferenceAbs(yaw, LightShieldGeometry.yaw(unit)) <= YAW_SPREAD
                    && Math.abs(LightShieldGeometry.pitch(unit) - pitch) <= PITCH_SPREAD
                    && MdCasts.hit(player, data, e, ID, damage(p))) {
                // MdCasts.hit is reached only for targets inside the fan, because the conditions
                // short-circuit, and the gain is given once per target it reports hurt.
                data.addProficiency(ID, GAIN);
            }
        }
        // The scatter beam ends at the eye plus the captured direction, which meets the aim point
        // only if the caster has not moved.
        MdCasts.ray(player, 0, BeamStyle.BARRAGE_SCATTER, eye, eye.add(dir));
        MdCasts.play(player, AcademySoundIds.MD_MELTDOWNER, 1.0F);
        AbilitySyncEvents.sync(player, false);
    }
}
