/*
 * Names the two ways Electron Missile can pick a target. Each mode has a stored id and a settings
 * label key, and parse turns a stored or typed id back into its mode.
 */
package io.github.belleto.reacademycraft.skill;

import javax.annotation.Nullable;

/** How Electron Missile picks its target: the nearest allowed entity, or semi-auto aiming along the look cone. */
public enum ElectronMissileAimMode {
    /**
     * The ids are the settings screen's mode values and the command words, so they must stay valid
     * command literals.
     */
    AUTO("auto"), SEMI("semi");

    /** Mode used when none has been chosen. */
    public static final ElectronMissileAimMode DEFAULT = AUTO;

    private final String id;

    ElectronMissileAimMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** The same label key the settings screen shows for this mode value. */
    public String translation() {
        return "academy.ability_settings.option." + id;
    }

    /** Null on a missing or unknown id; the match is exact. */
    @Nullable
    public static ElectronMissileAimMode parse(@Nullable String id) {
        // A linear scan over both constants. equals is called on the constant's own id, so a null
        // argument matches nothing and the method returns null.
        for (ElectronMissileAimMode value : values()) if (value.id.equals(id)) {
            return value;
        }
        return null;
    }
}
