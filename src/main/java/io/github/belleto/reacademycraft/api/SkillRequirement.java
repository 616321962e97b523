/*
 * Pairs a required skill with a proficiency threshold; the compact constructor rejects a null
 * skill and any threshold below 0 or above 1.
 */
package io.github.belleto.reacademycraft.api;

import java.util.Objects;

/**
 * A requirement on another skill, with its proficiency threshold (0..1).
 */
public record SkillRequirement(
        AbilityId skill,
        float proficiency
) {
    public SkillRequirement {
        Objects.requireNonNull(skill, "skill");
        if (proficiency < 0.0F || proficiency > 1.0F) {
            throw new IllegalArgumentException(
                    "Invalid proficiency " + proficiency + " for " + skill);
        }
    }
}
