// Stand-in for the game/loader type net.minecraft.world.entity.ai.navigation.PathNavigation: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.navigation;


public abstract class PathNavigation {
    public boolean isDone() { throw new UnsupportedOperationException("stand-in: isDone"); }
    public boolean moveTo(double p0, double p1, double p2, double p3) { throw new UnsupportedOperationException("stand-in: moveTo"); }
    public void stop() {}
}
