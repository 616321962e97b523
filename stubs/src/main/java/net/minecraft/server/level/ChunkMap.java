// Stand-in for the game/loader type net.minecraft.server.level.ChunkMap: not the game, only the members the mod calls.
package net.minecraft.server.level;


public class ChunkMap {
}
