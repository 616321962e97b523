package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.api.AbilityId;

/**
 * Pays capability and overload costs for an activation.
 */
@FunctionalInterface
public interface ResourcePolicy {
    boolean pay(AbilityActor actor, AbilityId skill, float cp, float overload);

    /**
     * Pays nothing and always succeeds, so cost never blocks activation.
     */
    ResourcePolicy FREE = (actor, skill, cp, overload) -> true;
}
