// Stand-in for the game's EntityTypeTags (not the game): tag keys of entity types.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

/**
 * One of the game's many entity type tags.
 */
public interface EntityTypeTags {
    TagKey<EntityType<?>> FALL_DAMAGE_IMMUNE = TagKey.create(Registries.ENTITY_TYPE, Identifier.withDefaultNamespace("fall_damage_immune"));
}
