/*
 * Carries the result of a develop candidate search across the network as an immutable record. The
 * compact constructor checks every value: action must be 0 or 44, candidates 0 to 4096, and level
 * 0 to 100. A FACTOR plan also needs a category, a place and an index valid for that place. The
 * package-private factories build the plans. encode and decode write and read fields in one fixed
 * order, so both must change together. Decoded data goes through the same constructor, so bad
 * packets throw IllegalArgumentException.
 */
package io.github.belleto.reacademycraft.develop;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/**
 * Result of a develop candidate search, sent over the network.
 *
 * <p>In factor mode it names the category and the place of the factor item; in every other mode
 * those fields are cleared.</p>
 */
public record FactorPlan(
        int action,
        Mode mode,
        int candidates,
        @Nullable Identifier category,
        @Nullable FactorSearch.Place place,
        int index,
        int level) {

    public static final int MAX_CANDIDATES = 4096;

    public enum Mode { RANDOM, FACTOR, SAME_ONLY, NO_CANDIDATE }

    public FactorPlan {
        if (action != 0 && action != 44) {
            throw new IllegalArgumentException("Not a category action: " + action);
        }
        Objects.requireNonNull(mode, "mode");
        if (candidates < 0 || candidates > MAX_CANDIDATES) {
            throw new IllegalArgumentException("Bad candidate count: " + candidates);
        }
        // The index is checked per place: OFF_HAND accepts only 0, and INVENTORY accepts 0 to 26.
        if (mode == Mode.FACTOR && (category == null || place == null
                || !place.validIndex(index))) {
            throw new IllegalArgumentException("A factor plan needs its category and place");
        }
        // Normalizing here keeps non-factor plans equal and encodable, whatever the caller passed
        // in.
        if (mode != Mode.FACTOR) {
            category = null;
            place = null;
            index = 0;
        }
        if (level < 0 || level > 100) {
            throw new IllegalArgumentException("Bad level: " + level);
        }
    }

    /**
     * Whether this plan allows a start, i.e. it is in random or factor mode.
     */
    public boolean startable() {
        return mode == Mode.RANDOM || mode == Mode.FACTOR;
    }

    static FactorPlan random(int action, int candidates, int level) {
        // A search with zero candidates becomes NO_CANDIDATE, so startable() returns false for it.
        return new FactorPlan(action, candidates == 0 ? Mode.NO_CANDIDATE : Mode.RANDOM,
                candidates, null, null, 0, level);
    }

    static FactorPlan factor(int action, FactorSearch.Found found, int level) {
        // A factor plan always reports zero candidates.
        return new FactorPlan(action, Mode.FACTOR, 0, found.category().id(),
                found.place(), found.index(), level);
    }

    static FactorPlan sameOnly(int action, int level) {
        return new FactorPlan(action, Mode.SAME_ONLY, 0, null, null, 0, level);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(action);
        buffer.writeEnum(mode);
        buffer.writeVarInt(candidates);
        // Factor fields are written only in FACTOR mode, and decode reads them under the same
        // condition.
        if (mode == Mode.FACTOR) {
            buffer.writeIdentifier(category);
            buffer.writeEnum(place);
            buffer.writeVarInt(index);
        }
        buffer.writeVarInt(level);
    }

    public static FactorPlan decode(FriendlyByteBuf buffer) {
        int action = buffer.readVarInt();
        Mode mode = buffer.readEnum(Mode.class);
        int candidates = buffer.readVarInt();
        Identifier category = null;
        FactorSearch.Place place = null;
        int index = 0;
        if (mode == Mode.FACTOR) {
            category = buffer.readIdentifier();
            place = buffer.readEnum(FactorSearch.Place.class);
            index = buffer.readVarInt();
        }
        // Java evaluates arguments left to right, so level is read last, after index, matching
        // encode.
        return new FactorPlan(action, mode, candidates, category, place, index,
                buffer.readVarInt());
    }
}
