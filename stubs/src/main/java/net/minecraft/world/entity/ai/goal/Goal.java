// Stand-in for the game/loader type net.minecraft.world.entity.ai.goal.Goal: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;


public abstract class Goal {
}
