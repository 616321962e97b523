// Stand-in for the game's EntitySpawnReason (not the game): why an entity was created.
package net.minecraft.world.entity;

public enum EntitySpawnReason {
    /**
     * The game's enum has many more reasons, such as NATURAL and SPAWNER.
     */
    CONVERSION, EVENT, MOB_SUMMONED;
}
