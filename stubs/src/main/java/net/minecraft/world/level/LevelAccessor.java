// Stand-in for the game's LevelAccessor (not the game): access to a level.
package net.minecraft.world.level;


/**
 * Declares no methods, unlike the game's interface.
 */
public interface LevelAccessor {
}
