// Stand-in for the game/loader type net.minecraft.world.entity.ai.goal.RangedAttackGoal: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;


public class RangedAttackGoal extends Goal {
}
