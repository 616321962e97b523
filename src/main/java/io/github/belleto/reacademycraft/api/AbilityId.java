/*
 * Validates and orders namespace:path ids. The canonical constructor checks both parts against
 * their character patterns and a total length cap. parse splits text at its single colon and
 * passes both halves to that constructor, and tryParse turns null input or any rejection into
 * null.
 */
package io.github.belleto.reacademycraft.api;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * A namespaced ability id. The namespace {@code academy} holds the built-in abilities.
 */
public record AbilityId(String namespace, String path) implements Comparable<AbilityId> {
    private static final Pattern NAMESPACE = Pattern.compile("[a-z0-9_.-]+");
    private static final Pattern PATH = Pattern.compile("[a-z0-9_./-]+");

    public static final String ACADEMY = "academy";
    public static final int MAX_LENGTH = 256;

    public AbilityId(String namespace, String path) {
        Objects.requireNonNull(namespace, "namespace");
        Objects.requireNonNull(path, "path");
        // The +1 counts the colon, so the cap applies to the toString() form; for example, a
        // 5-character namespace and a 250-character path give 256 and pass.
        if (!NAMESPACE.matcher(namespace).matches() || !PATH.matcher(path).matches()
                || namespace.length() + 1 + path.length() > MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid ability id: " + namespace + ":" + path);
        }
        this.namespace = namespace;
        this.path = path;
    }

    public static AbilityId parse(String text) {
        Objects.requireNonNull(text, "text");
        int colon = text.indexOf(':');
        // Rejects text with no colon, with a leading colon (empty namespace) or with a second
        // colon; an empty path is left to the PATH pattern, which needs at least one character.
        if (colon <= 0 || colon != text.lastIndexOf(':')) {
            throw new IllegalArgumentException("Invalid ability id: " + text);
        }
        return new AbilityId(text.substring(0, colon), text.substring(colon + 1));
    }

    public static AbilityId tryParse(String text) {
        try {
            return text == null ? null : parse(text);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static AbilityId academy(String path) {
        return new AbilityId(ACADEMY, path);
    }

    public boolean isAcademy() {
        return ACADEMY.equals(namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public int compareTo(AbilityId other) {
        int c = namespace.compareTo(other.namespace);
        return c != 0 ? c : path.compareTo(other.path);
    }
}
