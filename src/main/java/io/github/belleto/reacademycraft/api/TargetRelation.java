package io.github.belleto.reacademycraft.api;

/**
 * How a target relates to the acting player.
 */
public enum TargetRelation {
    SELF,
    ALLY,
    PLAYER,
    HOSTILE,
    NEUTRAL,
    FRIENDLY,
    NONE
}
