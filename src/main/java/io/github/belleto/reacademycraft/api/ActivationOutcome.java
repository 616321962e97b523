package io.github.belleto.reacademycraft.api;

/**
 * The outcome of an activation attempt.
 */
public enum ActivationOutcome {
    /** One-shot cast performed. */
    PERFORMED,

    /** Held or toggled ability started. */
    STARTED,

    /**
     * Every REFUSED_ value makes accepted() false; any new accepting value must also be added to
     * accepted().
     */
    REFUSED_UNLEARNED,
    REFUSED_DISABLED,
    REFUSED_INACTIVE,
    REFUSED_OVERLOAD,
    REFUSED_INTERFERED,
    REFUSED_COOLDOWN,
    REFUSED_RESOURCE,
    REFUSED_PERMISSION,
    REFUSED_INVALID;

    /** Did the activation lead to a cast or running ability - every other outcome means nothing happened. */
    public boolean accepted() {
        return this == PERFORMED || this == STARTED;
    }
}
