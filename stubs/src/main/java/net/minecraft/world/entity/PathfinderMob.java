// Stand-in for the game/loader type net.minecraft.world.entity.PathfinderMob: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {
    protected PathfinderMob() {}
    public PathfinderMob(EntityType<? extends PathfinderMob> p0, Level p1) {}
}
