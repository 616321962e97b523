// Stand-in for the game's PathNavigation (not the game): walks a mob straight to the requested point (no path
// search), handing the point to the move control each tick until the mob is within half a block of it.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;

public class PathNavigation {
    protected final Mob mob;
    private double targetX, targetY, targetZ, speedModifier;
    private boolean active;

    public PathNavigation(Mob mob) { this.mob = mob; }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        targetX = x;
        targetY = y;
        targetZ = z;
        this.speedModifier = speedModifier;
        active = true;
        // Always true; the game's moveTo returns false when no path to the point is found.
        return true;
    }

    public boolean isDone() { return !active; }
    public void stop() { active = false; }

    public void tick() {
        if (!active) return;
        double dx = targetX - mob.getX(), dz = targetZ - mob.getZ();
        if (dx * dx + dz * dz < 0.25 && Math.abs(targetY - mob.getY()) < 1.0) {
            active = false;
            return;
        }
        mob.getMoveControl().setWantedPosition(targetX, targetY, targetZ, speedModifier);
    }
}
