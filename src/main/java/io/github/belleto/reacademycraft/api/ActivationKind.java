package io.github.belleto.reacademycraft.api;

// How a skill is activated. Passive skills have no key.
public enum ActivationKind {
    INSTANT,
    HELD,
    TOGGLE,
    /**
     * PASSIVE skills may not have a behavior and are not required to have one.
     */
    PASSIVE;
}
