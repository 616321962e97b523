/*
 * Holds Space Fluctuation's id, its gain per hit and its damage multiplier; TeleporterCasts.hit
 * reads all three once the skill is learned.
 */
package io.github.belleto.reacademycraft.skill;

import net.minecraft.resources.Identifier;

/**
 * Space Fluctuation, the Teleporter's level-4 passive: a further factor on the teleporter skills' hits
 * that grows with its own proficiency.
 */
public final class SpaceFluct {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "space_fluct");
    /** Proficiency per teleporter hit it strengthens. */
    public static final float GAIN = 0.001F;

    private SpaceFluct() {
    }

    /** Damage multiplier (1.2 → 1.5). */
    public static float rate(float proficiency) {
        // The proficiency goes to ArcGen.lerp unchanged, with no clamping here.
        return ArcGen.lerp(1.2F, 1.5F, proficiency);
    }
}
