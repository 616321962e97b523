package io.github.belleto.reacademycraft.skill;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

/**
 * Fluid-flight helpers: horizontal speed factors per medium, and the fluid damping
 * ({@link #drag}) with its algebraic inverse ({@link #restore}) applied to velocity.
 * The same {@link Medium} classification drives both.
 */
public final class FluidFlight {

    private FluidFlight() {}

    public static final double WATER_NORMAL = 0.75;
    public static final double WATER_FAST = 0.75;
    public static final double LAVA_NORMAL = 0.3;
    public static final double LAVA_FAST = 0.3;
    public static final double WATER_VERTICAL = 0.8;                // vertical damping in water
    public static final double LAVA = 0.5;                          // damping in lava
    public static final double SHALLOW_LAVA_VERTICAL = 0.8;         // vertical damping in shallow lava
    public static final double WATER_SLOW_DOWN = 0.8;               // horizontal water slowdown
    public static final double WATER_SPRINT = 0.9;                  // same, sprinting

    /** Fluid medium. AIR => speedFactor 1.0. */
    public enum Medium { AIR, WATER, LAVA }

    /**
     * Both fluids use the same factor for fast and normal movement, so fastMove has no effect
     * unless those constants differ.
     */
    public static double speedFactor(Medium medium, boolean fastMove) {
        return switch (medium) {
            case WATER -> fastMove ? WATER_FAST : WATER_NORMAL;
            case LAVA -> fastMove ? LAVA_FAST : LAVA_NORMAL;
            case AIR -> 1.0;
        };
    }

    /** Classifies the entity's surrounding medium. */
    public static Medium of(LivingEntity entity) {
        if (entity.isInLava()) return Medium.LAVA;     // lava beats water
        if (entity.isInWater() || entity.isInFluidType()) return Medium.WATER;
        return Medium.AIR;
    }

    public static double speedFactor(LivingEntity entity, boolean fastMove) {
        return speedFactor(of(entity), fastMove);
    }

    // ---- drag/restore ----

    /** Water slowdown: 0.9 sprinting / 0.8 walking, moved toward 0.546 by water movement
     *  efficiency (halved when airborne); Dolphin's Grace forces 0.96. */
    public static double waterSlowDown(LivingEntity entity) {
        float slow = entity.isSprinting() ? (float) WATER_SPRINT : (float) WATER_SLOW_DOWN;
        float efficiency = (float) Math.min(1.0, entity.getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY));
        if (!entity.onGround()) efficiency *= 0.5f;
        // The slowdown moves toward 0.54600006f. Efficiency is capped at 1, and zero or negative
        // values leave slow unchanged, so the result stays between 0.546 and the base value.
        // Walking airborne at efficiency 1 gives 0.8 + (0.546 - 0.8) * 0.5 = 0.673.
        if (efficiency > 0.0f) slow += (0.54600006f - slow) * efficiency;
        // This is applied last, so Dolphin's Grace overrides both sprinting and efficiency.
        if (entity.hasEffect(MobEffects.DOLPHINS_GRACE)) slow = 0.96f;
        return slow;
    }

    public static double gravity(LivingEntity entity) {
        return entity.isNoGravity() ? 0.0 : entity.getAttributeValue(Attributes.GRAVITY);
    }

    /** Shallow lava: fluid height at most the jump threshold. */
    public static boolean shallowLava(LivingEntity entity) {
        return entity.getFluidHeight(FluidTags.LAVA) <= entity.getFluidJumpThreshold();
    }

    /** Applies the fluid damping and gravity to {@code used}. AIR => identity. */
    public static Vec3 drag(Medium medium, double slowDown, boolean sprinting, boolean shallowLava,
                            double gravity, Vec3 used) {
        return switch (medium) {
            // restore must get the same slowDown, sprinting, shallowLava and gravity as this call,
            // or the round trip does not give back the original velocity.
            case WATER -> new Vec3(used.x * slowDown,
                    used.y * WATER_VERTICAL - (sprinting ? 0.0 : gravity / 16.0),
                    used.z * slowDown);
            case LAVA -> new Vec3(used.x * LAVA,
                    used.y * (shallowLava ? SHALLOW_LAVA_VERTICAL : LAVA) - gravity / 4.0,
                    used.z * LAVA);
            case AIR -> used;
        };
    }

    /** Algebraic inverse of {@link #drag}. AIR => identity. */
    public static Vec3 restore(Medium medium, double slowDown, boolean sprinting, boolean shallowLava,
                               double gravity, Vec3 motion) {
        return switch (medium) {
            // This divides by slowDown. Through the entity overload it comes from waterSlowDown,
            // which never returns less than 0.546, so the result stays finite.
            case WATER -> new Vec3(motion.x / slowDown,
                    (motion.y + (sprinting ? 0.0 : gravity / 16.0)) / WATER_VERTICAL,
                    motion.z / slowDown);
            case LAVA -> new Vec3(motion.x / LAVA,
                    (motion.y + gravity / 4.0) / (shallowLava ? SHALLOW_LAVA_VERTICAL : LAVA),
                    motion.z / LAVA);
            case AIR -> motion;
        };
    }

    /** Convenience for the tick handlers: computes slowdown/gravity/shallow internally. */
    public static Vec3 restore(LivingEntity entity, Vec3 usedVel) {
        Medium medium = of(entity);
        // Air applies no damping, so the attribute and fluid-height lookups are skipped.
        if (medium == Medium.AIR) return usedVel;
        // Fluid height is only queried in lava. The water branch ignores the shallow flag, and the
        // lava branch ignores slowDown.
        return restore(medium, waterSlowDown(entity), entity.isSprinting(),
                medium == Medium.LAVA && shallowLava(entity),
                gravity(entity), usedVel);
    }
}
