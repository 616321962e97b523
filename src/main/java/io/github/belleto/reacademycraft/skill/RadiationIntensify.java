/*
 * Turns a player's max CP into a 0..1 proficiency for the Meltdowner passive, then turns that
 * proficiency into a damage multiplier; callers feed derivedProficiency into rate.
 */
package io.github.belleto.reacademycraft.skill;

import net.minecraft.resources.Identifier;

/**
 * Radiation Intensify, the Meltdowner passive. It has no proficiency of its own: its strength is read
 * from how far the player's max CP has grown towards the level-5 base CP.
 */
public final class RadiationIntensify {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "rad_intensify");

    private RadiationIntensify() {
    }

    /** maxCp / level5BaseCp, clamped to 0..1; 0 when the base is not a positive finite number. */
    public static float derivedProficiency(float maxCp, float level5BaseCp) {
        if (!(level5BaseCp > 0) || !Float.isFinite(level5BaseCp)) return 0F;
        // Example: a max CP of 1500 against a base of 3000 gives 0.5, and a max CP above the base
        // is capped at 1.
        float ratio = maxCp / level5BaseCp;
        // The negated test also turns a NaN ratio into 0.
        return !(ratio > 0) ? 0F : Math.min(1F, ratio);
    }

    /** Damage multiplier (1.2 → 1.6). */
    public static float rate(float proficiency) {
        // The clamp keeps the result within 1.2..1.6 for any input; rate(0.5) is 1.2 + 0.2 = 1.4.
        return 1.2F + 0.4F * Math.max(0F, Math.min(1F, proficiency));
    }
}
