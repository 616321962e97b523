// Stand-in for the game/loader type net.minecraft.world.entity.ai.goal.RangedBowAttackGoal: not the game, only the members the mod calls.
package net.minecraft.world.entity.ai.goal;


public class RangedBowAttackGoal<T> extends Goal {
}
