// Stand-in for the game's MobCategory (not the game): the spawn groups of the entity types the stand-in defines.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * Only three of the game's categories; the game also has ambient and water ones.
     */
    MONSTER, CREATURE, MISC;
}
