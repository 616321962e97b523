/*
 * Two facing modes, each with an id and a command word used in settings and commands; parse maps
 * either word back to its mode.
 */
package io.github.belleto.reacademycraft.skill;

import javax.annotation.Nullable;

/** How Light Shield chooses where to face: automatic threat selection, or the manual look cone. */
public enum LightShieldMode {
    /**
     * The command word is also the stored setting value and the settings screen's mode value
     * ("auto"/"semi"); MANUAL is additionally known by its own id. The ordinal goes on the wire
     * (LightShieldState), so new modes are appended.
     */
    AUTO("auto", "auto"), MANUAL("manual", "semi");

    /** Mode used when none has been chosen. */
    public static final LightShieldMode DEFAULT = AUTO;

    private final String id;
    private final String command;

    LightShieldMode(String id, String command) {
        this.id = id;
        this.command = command;
    }

    public String id() {
        return id;
    }

    public String command() {
        return command;
    }

    public String translation() {
        // The translation key is built from the id, so MANUAL gives
        // academy.light_shield.mode.manual.
        return "academy.light_shield.mode." + id;
    }

    /** Accepts a command word or an id, exactly; null otherwise. */
    @Nullable
    public static LightShieldMode parse(@Nullable String value) {
        // equals is called on the constants' own strings, so a null value matches nothing and
        // yields null; "semi" and "manual" both give MANUAL.
        for (LightShieldMode mode : values()) if (mode.command.equals(value) || mode.id.equals(value)) {
            return mode;
        }
        return null;
    }
}
