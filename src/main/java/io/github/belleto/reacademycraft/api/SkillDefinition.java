package io.github.belleto.reacademycraft.api;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * An atomic skill, with a level from 1 to 5.
 */
public record SkillDefinition(
        AbilityId id,
        @Nullable AbilityId category,
        int level,
        List<SkillRequirement> prerequisites,
        ActivationKind kind,
        Presentation presentation,
        // The position in the learning tree; may be absent.
        @Nullable TreePosition tree
) {
    /** A skill without a tree position. */
    public SkillDefinition(AbilityId id, @Nullable AbilityId category, int level,
                           List<SkillRequirement> prerequisites, ActivationKind kind,
                           Presentation presentation) {
        this(id, category, level, prerequisites, kind, presentation, null);
    }

    public SkillDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(presentation, "presentation");
        // Bounds are inclusive: 1 and 5 pass, 0 and 6 fail.
        if (level < 1 || level > 5) {
            throw new IllegalArgumentException("Invalid level " + level + " for " + id);
        }
        // Copied before the tree check; a null list or a null entry throws NullPointerException.
        prerequisites = List.copyOf(prerequisites);
        // The tree parent must be one of the prerequisites.
        if (tree != null && tree.parent() != null
                && prerequisites.stream().noneMatch(r -> r.skill().equals(tree.parent()))) {
            // A null parent needs no prerequisite. A parent of a:b with prerequisites [a:c] fails.
            throw new IllegalArgumentException(
                    "The tree line of " + id + " comes from " + tree.parent()
                            + ", which it does not require");
        }
    }
}
