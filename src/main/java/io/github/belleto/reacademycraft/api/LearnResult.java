package io.github.belleto.reacademycraft.api;

/** The outcome of learning a skill. */
public enum LearnResult {
    /** The skill has now been learned. */
    LEARNED,
    /** It was already known; nothing has changed. */
    ALREADY_LEARNED,
    /** Not registered. */
    REFUSED_UNKNOWN,
    /** A built-in skill. */
    REFUSED_BUILT_IN,
    REFUSED_DISABLED,
    /** Its category is not available. */
    REFUSED_CATEGORY,
    REFUSED_READ_ONLY,
    REFUSED_FULL
}
