package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.api.AbilityId;

/** Registration of skill behaviors for one owner. */
public interface SkillBehaviorRegistrar {
    /**
     * The owner that every behavior registered here belongs to.
     */
    String owner();

    /** Registers the behavior for a skill. */
    void behavior(AbilityId skill, SkillBehavior behavior);
}
