/*
 * Exposes the registered skills as game Identifiers, converting registry ids with RegistryViews
 * both ways so lookups and prerequisite checks compare the same form. IMPLEMENTED keeps the skills
 * whose id reports isAcademy() and that DarkMatter allows learning, recomputed from the registry.
 * find looks up one skill, and Definition wraps a SkillDefinition to give its id, category,
 * translation key, which categories it is offered to, and whether a player's data may learn it.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.SkillRequirement;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;

/**
 * Identifier view of the skills in {@link AbilityRegistry}, built-in and add-on alike. It keeps no
 * data of its own, so it always answers with what is registered now.
 */
public final class SkillCatalog {
    /** The built-in skills this branch implements, in registry order (retired dark matter ids are left out). */
    public static final List<Definition> IMPLEMENTED = RegistryViews.list(
            () -> AbilityRegistry.INSTANCE.skills().stream()
                    .filter(s -> s.id().isAcademy() && DarkMatter.learnable(RegistryViews.location(s.id()))).toList(),
            Definition::new);

    private SkillCatalog() {
    }

    /** Returns null for an unknown or malformed skill id. */
    @Nullable
    public static Definition find(Identifier skill) {
        // An IllegalArgumentException thrown anywhere in the conversion or lookup gives null, the
        // same answer as an unregistered skill.
        try {
            SkillDefinition definition = AbilityRegistry.INSTANCE.skill(RegistryViews.id(skill));
            // Each call makes a fresh wrapper, but records compare by their component, so two
            // Definitions of the same SkillDefinition are equal.
            return definition == null ? null : new Definition(definition);
        } catch (IllegalArgumentException malformed) {
            return null;
        }
    }

    /** One registered skill. */
    public record Definition(SkillDefinition skill) {
        public Identifier id() {
            return RegistryViews.location(skill.id());
        }

        /** Null for the category-less generic courses. */
        @Nullable
        public Identifier category() {
            return skill.category() == null ? null : RegistryViews.location(skill.category());
        }

        /** The name's translation key. */
        public String translation() {
            return skill.presentation().nameKey();
        }

        /** A category offers its own skills; a skill without category is offered to every category. */
        public boolean offeredTo(@Nullable Identifier category) {
            // A null category, meaning no ability chosen, is offered nothing. Example: a
            // teleporter skill is offered only to the teleporter category, while a skill with no
            // category is offered to any non-null category.
            return category != null && (skill.category() == null || category.equals(category()));
        }

        /**
         * Writable data whose category offers the skill, not learned yet, a level at least the
         * skill's, and every prerequisite learned to its proficiency. Never mutates.
         */
        /** A skill may be at most one level above the player's; learning it raises the player to its level. */
        public boolean canLearn(PlayerAbilityData data) {
            Identifier id = id();
            // Every check only reads data, so a refusal changes nothing. DarkMatter is rechecked
            // here, so a retired skill reached through find is still refused. The level rule lets
            // skill.level() be at most getLevel()+1: a level-2 player passes for a level-3 skill
            // but not a level-4 one, since 2+1 < 4.
            if (data.isReadOnly() || !data.hasAbility() || !offeredTo(data.getAbility())
                    || data.hasLearned(id) || !DarkMatter.learnable(id) || data.getLevel() + 1 < skill.level()) return false;
            for (SkillRequirement requirement : skill.prerequisites()) {
                Identifier needed = RegistryViews.location(requirement.skill());
                // The first prerequisite that is unlearned or below its proficiency ends the loop
                // with false; an empty prerequisite list passes.
                if (!data.hasLearned(needed) || data.getProficiency(needed) < requirement.proficiency()) return false;
            }
            return true;
        }
    }
}
