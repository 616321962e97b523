// Stand-in for the game's DeltaTracker (not the game): the partial tick of the frame being drawn.
package net.minecraft.client;


public interface DeltaTracker {
    /**
     * Always 0 here, not the frame's fraction.
     */
    public default float getGameTimeDeltaPartialTick(boolean p0) { return 0F; }
}
