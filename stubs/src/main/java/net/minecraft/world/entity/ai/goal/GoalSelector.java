// Stand-in for the game/loader type net.minecraft.world.entity.ai.goal.GoalSelector: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.Set;

public class GoalSelector {
    public Set<WrappedGoal> getAvailableGoals() { throw new UnsupportedOperationException("stand-in: getAvailableGoals"); }
}
