/*
 * Lists the ways a reflection can pick its direction, each keyed by a lowercase string id that is
 * used for lookup, listing and translation keys. parse maps an id back to its constant, and ids
 * returns every id in declaration order.
 */
package io.github.belleto.reacademycraft.skill;

import javax.annotation.Nullable;

public enum ReflectionDirection {
    ATTACKER("attacker"), LOOK("look"), NEAREST("nearest"), VISIBLE("visible");

    /** Direction used when none has been chosen. */
    public static final ReflectionDirection DEFAULT = ATTACKER;

    private final String id;

    ReflectionDirection(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    /** Whether this direction picks its target automatically. */
    public boolean automatic() {
        return this == NEAREST || this == VISIBLE;
    }

    public String translation() {
        return "academy.ability_settings.reflection.direction." + id;
    }

    /** Null on a missing or unknown id. */
    @Nullable
    public static ReflectionDirection parse(@Nullable String id) {
        if (id == null) {
            return null;
        }
        // Linear scan with an exact, case-sensitive match, so "Look" yields null.
        for (ReflectionDirection value : values()) if (value.id.equals(id)) {
            return value;
        }
        return null;
    }

    public static String[] ids() {
        var out = new String[values().length];
        // Follows declaration order, so index i of the result matches values()[i].
        for (int i = 0; i < out.length; i++) out[i] = values()[i].id;
        return out;
    }
}
