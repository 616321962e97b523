// Stand-in for the game/loader type net.minecraft.client.DeltaTracker: not the game, only the members the mod calls.
package net.minecraft.client;


public interface DeltaTracker {
    public default float getGameTimeDeltaPartialTick(boolean p0) { return 0F; }
}
