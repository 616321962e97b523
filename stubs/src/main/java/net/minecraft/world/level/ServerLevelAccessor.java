// Stand-in for the game's ServerLevelAccessor (not the game): a server-side level.
package net.minecraft.world.level;


/**
 * Declares no methods, unlike the game's interface, which provides the server level.
 */
public interface ServerLevelAccessor extends LevelAccessor {
}
