// Stand-in for the game/loader type net.minecraft.world.level.ServerLevelAccessor: not the game, only the members the mod calls.
package net.minecraft.world.level;


public interface ServerLevelAccessor extends LevelAccessor {
}
