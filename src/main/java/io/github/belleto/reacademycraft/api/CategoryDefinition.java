/*
 * Describes a learning-tree category. The compact constructor copies the per-level counts into an
 * unmodifiable list and checks them, and the shorter constructor delegates with random acquisition
 * off.
 */
package io.github.belleto.reacademycraft.api;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

/**
 * A category of the learning tree.
 */
public record CategoryDefinition(
        AbilityId id,
        @Nullable AbilityId factorItem,
        // One entry per level, five in all, never negative.
        List<Integer> controllablePerLevel,
        Presentation presentation,
        boolean randomAcquire
) {
    public CategoryDefinition {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(presentation, "presentation");
        // Copying before the check means later changes to the caller's list cannot break the
        // five-entry rule; List.copyOf also throws on a null list or a null entry.
        controllablePerLevel = List.copyOf(controllablePerLevel);
        if (controllablePerLevel.size() != 5
                || controllablePerLevel.stream().anyMatch(n -> n < 0)) {
            throw new IllegalArgumentException(
                    "A category needs five non-negative controllable counts: " + id);
        }
    }

    /** A category with {@code randomAcquire} off. */
    public CategoryDefinition(AbilityId id, @Nullable AbilityId factorItem,
                              List<Integer> controllablePerLevel, Presentation presentation) {
        this(id, factorItem, controllablePerLevel, presentation, false);
    }
}
