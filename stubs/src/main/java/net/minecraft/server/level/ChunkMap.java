// Stand-in for the game's ChunkMap (not the game): the chunks of a level waiting to unload (the stand-in keeps no chunk
// contents). A chunk a player still stands in is not unloaded: it goes back to the end of the queue.
package net.minecraft.server.level;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.BooleanSupplier;

public class ChunkMap {
    private final ServerLevel level;
    private final Queue<Long> unloadQueue = new ArrayDeque<>();

    public ChunkMap(ServerLevel level) { this.level = level; }

    public void scheduleUnload(int chunkX, int chunkZ) { unloadQueue.add(key(chunkX, chunkZ)); }

    public boolean isUnloadPending(int chunkX, int chunkZ) { return unloadQueue.contains(key(chunkX, chunkZ)); }

    /** Unloads queued chunks while the server has time left in its tick. */
    public void processUnloads(BooleanSupplier hasMoreTime) {
        Long chunk;
        while (hasMoreTime.getAsBoolean() && (chunk = unloadQueue.poll()) != null) {
            long at = chunk;
            if (level.players().stream().anyMatch(p -> key(p.blockPosition().getX() >> 4, p.blockPosition().getZ() >> 4) == at))
                unloadQueue.add(chunk);
        }
    }

    private static long key(int chunkX, int chunkZ) { return (long) chunkX & 0xFFFFFFFFL | (long) chunkZ << 32; }
}
