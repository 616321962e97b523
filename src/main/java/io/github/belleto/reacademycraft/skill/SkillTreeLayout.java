/*
 * Turns a skill Identifier into its icon texture. A malformed or unregistered id gives null, a
 * presentation icon is converted and returned, and otherwise a path is built from the category's
 * path and the skill's own namespace and path.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.SkillDefinition;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;

/** Where skill icons come from: an add-on's {@code Presentation.icon}, otherwise the built-in texture layout. */
public final class SkillTreeLayout {
    private SkillTreeLayout() {
    }

    /**
     * The icon texture of a registered skill, or null for an unknown one. Built-ins register no icon,
     * so theirs is {@code textures/abilities/<category>/skills/<skill>.png}, with {@code generic} for
     * the category-less courses.
     */
    @Nullable
    public static Identifier icon(Identifier skill) {
        SkillDefinition definition;
        try {
            // An IllegalArgumentException from the conversion or lookup is answered with null, as
            // for an unknown skill.
            definition = AbilityRegistry.INSTANCE.skill(RegistryViews.id(skill));
        } catch (IllegalArgumentException malformed) {
            return null;
        }
        if (definition == null) return null;
        if (definition.presentation().icon() != null) return RegistryViews.location(definition.presentation().icon());
        // Only the category's path is used; its namespace plays no part.
        String category = definition.category() == null ? "generic" : definition.category().path();
        // Example: academy:threatening_teleport in a category whose path is teleporter gives
        // academy:textures/abilities/teleporter/skills/threatening_teleport.png.
        return Identifier.fromNamespaceAndPath(skill.getNamespace(),
                "textures/abilities/" + category + "/skills/" + skill.getPath() + ".png");
    }
}
