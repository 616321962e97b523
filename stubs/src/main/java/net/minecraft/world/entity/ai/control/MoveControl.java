// Stand-in for the game/loader type net.minecraft.world.entity.ai.control.MoveControl: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.control;


public class MoveControl {
    public double getWantedX() { throw new UnsupportedOperationException("stand-in: getWantedX"); }
    public double getWantedZ() { throw new UnsupportedOperationException("stand-in: getWantedZ"); }
    public boolean hasWanted() { throw new UnsupportedOperationException("stand-in: hasWanted"); }
}
