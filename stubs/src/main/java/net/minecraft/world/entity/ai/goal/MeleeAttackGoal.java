// Stand-in for the game/loader type net.minecraft.world.entity.ai.goal.MeleeAttackGoal: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;


public class MeleeAttackGoal extends Goal {
}
