package io.github.belleto.reacademycraft.api;

/**
 * Whether something reflects, does not, or is not known to.
 */
public enum ReflectionState {
    REFLECTING,
    NOT_REFLECTING,
    /**
     * UNKNOWN is a third state, separate from NOT_REFLECTING.
     */
    UNKNOWN
}
