// Stand-in for the game's WrappedGoal (not the game): a goal with its priority and whether it is running.
package net.minecraft.world.entity.ai.goal;

public class WrappedGoal {
    private final Goal goal;
    /** Set while the goal runs; the stand-in's goal selector starts none. */
    private boolean running;

    /**
     * Drops the priority, which the game keeps for getPriority.
     */
    public WrappedGoal(int priority, Goal goal) {
        this.goal = goal;
    }

    public Goal getGoal() { return goal; }
    public boolean isRunning() { return running; }
}
