// Stand-in for the game/loader type net.minecraft.world.entity.AgeableMob: not the game, only the members the mod calls.
package net.minecraft.world.entity;


public abstract class AgeableMob extends PathfinderMob {
    public int getAge() { throw new UnsupportedOperationException("stand-in: getAge"); }
    public void setAge(int p0) {}
}
