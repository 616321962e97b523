// Stand-in for the game/loader type net.minecraft.world.level.LevelAccessor: not the game, only the members the mod calls.
package net.minecraft.world.level;


public interface LevelAccessor {
}
