package io.github.belleto.reacademycraft.api;

import javax.annotation.Nullable;

/**
 * A point in the tree area of the learning book, with the skill its tree line comes from.
 */
public record TreePosition(float x, float y, @Nullable AbilityId parent) {
    /** Tree area 241 x 123. */
    public static final float MAX_X = 241.0F;
    public static final float MAX_Y = 123.0F;

    public TreePosition {
        // Non-finite values fail first. Bounds are inclusive, so (241, 123) passes and (241.5, 0)
        // fails.
        if (!Float.isFinite(x) || !Float.isFinite(y) || x < 0.0F || y < 0.0F
                || x > MAX_X || y > MAX_Y) {
            throw new IllegalArgumentException(
                    "A tree position must be inside the tree area: " + x + ", " + y);
        }
    }
}
