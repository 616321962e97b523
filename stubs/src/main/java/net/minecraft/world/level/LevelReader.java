// Stand-in for the game's LevelReader (not the game): read access to a level.
package net.minecraft.world.level;


/**
 * Declares no methods, unlike the game's interface.
 */
public interface LevelReader {
}
