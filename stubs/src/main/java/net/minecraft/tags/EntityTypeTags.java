// Stand-in for the game/loader type net.minecraft.tags.EntityTypeTags: not the game, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.world.entity.EntityType;

public interface EntityTypeTags {
    static TagKey<EntityType<?>> FALL_DAMAGE_IMMUNE = null;
}
