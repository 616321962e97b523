/*
 * Reads and updates a player's Electron Missile aim mode and per-kind target toggles on the
 * server, always returning a Result snapshot. Each public entry point looks up the capability data
 * and returns a refusal with NO_DATA or READ_ONLY before touching anything. Otherwise it builds
 * the snapshot from the live data after any write, so the returned values reflect the update. A
 * refused snapshot carries the default mode, each kind's default toggle, and false flags.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/**
 * Server-side settings model for the Electron Missile.
 *
 * <p>Every value, mutation, and returned result is produced from the player's
 * server-owned ability data.</p>
 */
public final class ElectronMissileSettings {

    private ElectronMissileSettings() {}

    public enum Outcome {
        /** A mutation changed the stored value. */
        CHANGED,
        /** Nothing was changed. */
        UNCHANGED,
        /** The player had no capability data. */
        NO_DATA,
        /** The current data is read-only. */
        READ_ONLY
    }

    /**
     * Settings snapshot. The map contains exactly one entry per target kind and is
     * a fresh copy, not the server data itself.
     */
    public record Result(
            Outcome outcome,
            ElectronMissileAimMode mode,
            boolean chosen,
            Map<ElectronMissileTargetKind, Boolean> targets,
            boolean learned,
            boolean active) {}

    @Nullable
    private static PlayerAbilityData data(ServerPlayer player) {
        return AbilityCapabilities.of(player).orElse(null);
    }

    /**
     * Feeds Result.learned: true only for writable data whose ability is Meltdowner and which has
     * learned the Electron Missile skill.
     */
    private static boolean usable(PlayerAbilityData data) {
        return !data.isReadOnly()
                && AbilityCategory.MELTDOWNER.id().equals(data.getAbility())
                && data.hasLearned(ElectronMissile.ID);
    }

    /**
     * With null data each kind takes its own default, which is how refusals still report a full
     * map. EnumMap yields exactly one entry per kind, in enum order.
     */
    private static Map<ElectronMissileTargetKind, Boolean> targets(@Nullable PlayerAbilityData data) {
        EnumMap<ElectronMissileTargetKind, Boolean> out = new EnumMap<>(ElectronMissileTargetKind.class);
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            out.put(kind, data == null ? kind.defaultOn() : data.electronMissileTargets(kind));
        }
        return out;
    }

    private static Result refused(Outcome outcome) {
        return new Result(outcome, ElectronMissileAimMode.DEFAULT, false, targets(null), false, false);
    }

    /**
     * Must run after any write so the snapshot shows the stored values; active is read from
     * whether the player currently holds the skill.
     */
    private static Result state(ServerPlayer player, PlayerAbilityData data, Outcome outcome) {
        return new Result(outcome, data.getElectronMissileAimMode(), data.hasChosenElectronMissileAimMode(),
                targets(data), usable(data), ElectronMissile.holding(player));
    }

    /** Reads the current state without mutating it. */
    public static Result get(ServerPlayer player) {
        PlayerAbilityData data = data(player);
        if (data == null) return refused(Outcome.NO_DATA);
        // Read-only data is refused even here, where nothing would be written.
        if (data.isReadOnly()) return refused(Outcome.READ_ONLY);
        return state(player, data, Outcome.UNCHANGED);
    }

    public static Result setMode(ServerPlayer player, ElectronMissileAimMode mode) {
        PlayerAbilityData data = data(player);
        if (data == null) return refused(Outcome.NO_DATA);
        if (data.isReadOnly()) return refused(Outcome.READ_ONLY);
        // Equality alone is not enough: if no mode was ever chosen, picking the stored mode still
        // writes and reports CHANGED. For example, unchosen with DEFAULT stored and DEFAULT
        // requested gives same = false, so the choice gets recorded.
        boolean same = data.hasChosenElectronMissileAimMode() && data.getElectronMissileAimMode() == mode;
        if (!same) data.setElectronMissileAimMode(mode);
        return state(player, data, same ? Outcome.UNCHANGED : Outcome.CHANGED);
    }

    public static Result setTarget(ServerPlayer player, ElectronMissileTargetKind kind, boolean on) {
        PlayerAbilityData data = data(player);
        if (data == null) return refused(Outcome.NO_DATA);
        if (data.isReadOnly()) return refused(Outcome.READ_ONLY);
        // Same rule per kind: a first explicit toggle writes and reports CHANGED even if it
        // matches the current value.
        boolean same = data.hasChosenElectronMissileTarget(kind) && data.electronMissileTargets(kind) == on;
        if (!same) data.setElectronMissileTarget(kind, on);
        return state(player, data, same ? Outcome.UNCHANGED : Outcome.CHANGED);
    }
}
