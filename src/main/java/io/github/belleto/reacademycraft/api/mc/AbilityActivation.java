package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.ability.ExternalSessions;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActivationOutcome;

import javax.annotation.Nullable;

/** Lifecycle calls for custom capability abilities. */
public final class AbilityActivation {
    /**
     * Static facade over ExternalSessions.
     */
    private AbilityActivation() {
    }

    /** Activates a registered capability skill. */
    public static ActivationOutcome activate(AbilityActor actor, AbilityId skill,
                                             @Nullable ResourcePolicy policy) {
        // A null policy is passed on unchanged; ResourcePolicy.FREE is the explicit no-cost
        // policy.
        return ExternalSessions.activate(actor, skill, policy);
    }

    /** Marks a custom toggle as intended to remain held. */
    public static boolean hold(AbilityActor actor, AbilityId skill) {
        // Applies only to an ability the actor is running, identified by actor and skill.
        return ExternalSessions.hold(actor, skill);
    }

    /** Stops one active capability ability. */
    public static boolean stop(AbilityActor actor, AbilityId skill) {
        return ExternalSessions.stop(actor, skill);
    }

    /** Returns whether the actor currently has this capability ability active. */
    public static boolean active(AbilityActor actor, AbilityId skill) {
        return ExternalSessions.active(actor, skill);
    }
}
