// Stand-in for the game/loader type net.minecraft.world.entity.WalkAnimationState: not the game, only the members the mod calls.
package net.minecraft.world.entity;


public class WalkAnimationState {
    public void update(float p0, float p1, float p2) {}
}
