/*
 * Holds the display keys. The compact constructor requires a name key of 1 to 256 characters; the
 * description key may be null, but when it is given it must also be 1 to 256 characters.
 */
package io.github.belleto.reacademycraft.api;

import java.util.Objects;

import javax.annotation.Nullable;

/**
 * Presentation metadata only: the name and description translation keys and the icon.
 */
public record Presentation(
        String nameKey,
        @Nullable String descriptionKey,
        @Nullable AbilityId icon
) {
    public Presentation {
        Objects.requireNonNull(nameKey, "nameKey");
        if (nameKey.isEmpty() || nameKey.length() > AbilityId.MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid name key");
        }
        if (descriptionKey != null
                && (descriptionKey.isEmpty() || descriptionKey.length() > AbilityId.MAX_LENGTH)) {
            throw new IllegalArgumentException("Invalid description key");
        }
    }
}
