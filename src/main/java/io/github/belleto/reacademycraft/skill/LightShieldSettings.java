package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Light Shield mode settings rules, applied on the server:
 *
 * - Read-only data never mutates; it gets a {@link Outcome#READ_ONLY} result instead of a
 *   silent no-op.
 * - A mode change notifies {@link LightShield#modeChanged} and is reported
 *   {@link Outcome#CHANGED} only when the stored mode actually differs (or none was chosen yet).
 */
public final class LightShieldSettings {

    private LightShieldSettings() {
    }

    /** Result kind of a mode query or update. */
    public enum Outcome {
        CHANGED, UNCHANGED, NO_DATA, READ_ONLY
    }

    public record Result(Outcome outcome, LightShieldMode mode, boolean chosen,
                         boolean learned, boolean active) {
    }

    @Nullable
    private static PlayerAbilityData data(ServerPlayer player) {
        return AbilityCapabilities.of(player).orElse(null);
    }

    /** Writable data, Meltdowner ability, and Light Shield learned. */
    private static boolean usable(PlayerAbilityData data) {
        return !data.isReadOnly()
                && AbilityCategory.MELTDOWNER.id().equals(data.getAbility())
                && data.hasLearned(LightShield.ID);
    }

    /** Snapshot of the current settings without mutation. */
    public static Result get(ServerPlayer player) {
        PlayerAbilityData data = data(player);
        if (data == null) {
            // Without data, all flags are false and the default mode is reported.
            return new Result(Outcome.NO_DATA, LightShieldMode.DEFAULT, false, false, false);
        }
        if (data.isReadOnly()) {
            return new Result(Outcome.READ_ONLY, LightShieldMode.DEFAULT,
                    false, false, false);
        }
        // The learned flag uses usable(), so it is also false when the ability is not Meltdowner.
        return new Result(Outcome.UNCHANGED, data.getLightShieldMode(),
                data.hasChosenLightShieldMode(), usable(data), LightShield.holding(player));
    }

    /**
     * Apply a (possibly repeated) requested mode. The mode-change effect runs only when the
     * stored value actually changes. Read-only data is reported explicitly instead of mutated.
     */
    public static Result set(ServerPlayer player, LightShieldMode mode) {
        PlayerAbilityData data = data(player);
        if (data == null) {
            return new Result(Outcome.NO_DATA, mode, false, false, false);
        }
        if (data.isReadOnly()) {
            return new Result(Outcome.READ_ONLY, mode, false, false, false);
        }
        // A mode counts as unchanged only if one was already chosen. The first request always
        // reports CHANGED and fires modeChanged, even when it equals the default.
        boolean same = data.hasChosenLightShieldMode()
                && data.getLightShieldMode() == mode;
        if (!same) {
            data.setLightShieldMode(mode);
            // Let the shield react to the new mode.
            LightShield.modeChanged(player);
        }
        // Chosen is always true here because a mode is stored at this point either way.
        return new Result(same ? Outcome.UNCHANGED : Outcome.CHANGED, mode,
                true, usable(data), LightShield.holding(player));
    }
}
