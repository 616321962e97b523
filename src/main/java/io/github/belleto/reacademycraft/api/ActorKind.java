package io.github.belleto.reacademycraft.api;

// What kind of actor uses an ability.
public enum ActorKind {
    NATURAL,
    EQUIPMENT,
    MACHINE,
    AI;
}
