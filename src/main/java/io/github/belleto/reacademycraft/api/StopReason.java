package io.github.belleto.reacademycraft.api;

/**
 * The reason a skill session stopped.
 */
public enum StopReason {
    CANCELLED,
    SWITCHED_OFF,
    HEARTBEAT_LOST,
    ALL_STOPPED,
    INELIGIBLE,
    LOGGED_OUT,
    FINISHED,
    REQUESTED
}
