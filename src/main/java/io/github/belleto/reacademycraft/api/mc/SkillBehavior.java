package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.api.ActivationOutcome;
import io.github.belleto.reacademycraft.api.StopReason;

/** One custom skill response. */
public interface SkillBehavior {
    /** Start the activation. */
    ActivationOutcome start(ActivationContext ctx);

    /** Return true to stay active or false to complete. */
    default boolean tick(ActivationContext ctx) {
        // By default the behavior stays active until stopped; override it to complete.
        return true;
    }

    /**
     * Default does nothing.
     */
    default void release(ActivationContext ctx) {
    }

    default void stop(ActivationContext ctx, StopReason reason) {
    }
}
