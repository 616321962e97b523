// Stand-in for the game's ChunkMap (not the game): target of the mod's chunk-unload mixin; the stand-in keeps no chunks.
package net.minecraft.server.level;


public class ChunkMap {
}
