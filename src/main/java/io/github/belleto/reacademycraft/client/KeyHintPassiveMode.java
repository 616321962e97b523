package io.github.belleto.reacademycraft.client;

import javax.annotation.Nullable;

/** How a passive skill is shown in the key hint. */
public enum KeyHintPassiveMode {
    HIDDEN("hidden"),
    ICON("icon"),
    ICON_AUTO("icon_auto");

    private final String id;

    KeyHintPassiveMode(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public String translation() {
        return "academy.key_hint.passive.mode." + id;
    }

    /**
     * True for both ICON and ICON_AUTO.
     */
    public boolean shown() {
        return this != HIDDEN;
    }

    /**
     * Only ICON_AUTO shows a label.
     */
    public boolean label() {
        return this == ICON_AUTO;
    }

    /** Parses an id; unknown or null values fall back to ICON. */
    public static KeyHintPassiveMode parse(@Nullable String value) {
        for (KeyHintPassiveMode mode : values()) {
            // Comparing from the constant's id means a null value just fails to match.
            if (mode.id.equals(value)) return mode;
        }
        return ICON;
    }
}
