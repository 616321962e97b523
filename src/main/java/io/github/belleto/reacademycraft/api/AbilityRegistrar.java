package io.github.belleto.reacademycraft.api;

/**
 * The registration API handed to an addon.
 */
public interface AbilityRegistrar {
    /** The owner of all declarations made through this registrar. */
    String owner();

    /** Declares a category. */
    void category(CategoryDefinition category);

    /** Declares a skill. */
    void skill(SkillDefinition skill);
}
