// Stand-in for the game's SpawnGroupData (not the game): data shared by the mobs of one spawn group.
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
