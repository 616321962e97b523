package io.github.belleto.reacademycraft.skill;

import net.minecraft.resources.Identifier;

/**
 * Ranged-attack parameters used when a ray or projectile meets a reflection barrier.
 *
 * @param skill         the skill id
 * @param radius        ray / projectile radius in blocks
 * @param reflectRange  max blocks a reflected return travels
 * @param reflectDamage damage carried by a returned shot
 */
public record RangedRay(Identifier skill, double radius, double reflectRange, float reflectDamage) {

    /** Railgun defaults. */
    public static final RangedRay RAILGUN = new RangedRay(RailgunAttack.ID, 2.0, 15.0, 14.0f);

    /**
     * Rejects NaN and infinite values. Radius must be in (0, 4] and reflect range in (0, 20]
     * blocks. Reflect damage must be in [0, 110], so a zero-damage return is allowed.
     */
    public RangedRay {
        if (skill == null || !Double.isFinite(radius) || radius <= 0.0 || radius > 4.0
                || !Double.isFinite(reflectRange) || reflectRange <= 0.0 || reflectRange > 20.0
                || !Float.isFinite(reflectDamage) || reflectDamage < 0.0f || reflectDamage > 110.0f) {
            throw new IllegalArgumentException("Invalid ranged ray");
        }
    }

    /** Forgiving entity-hit radius, slightly larger than the ray radius. */
    public double entityRadius() {
        // For RAILGUN, a radius of 2.0 gives 2.4.
        return radius * 1.2;
    }
}
