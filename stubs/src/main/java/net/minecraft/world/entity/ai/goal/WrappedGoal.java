// Stand-in for the game/loader type net.minecraft.world.entity.ai.goal.WrappedGoal: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;


public class WrappedGoal {
    public Goal getGoal() { throw new UnsupportedOperationException("stand-in: getGoal"); }
    public boolean isRunning() { throw new UnsupportedOperationException("stand-in: isRunning"); }
}
