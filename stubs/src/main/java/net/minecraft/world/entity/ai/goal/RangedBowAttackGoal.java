// Stand-in for the game's RangedBowAttackGoal (not the game): its attack timer, which the mod adjusts by reflection.
package net.minecraft.world.entity.ai.goal;

public class RangedBowAttackGoal<T> extends Goal {
    private int attackTime = -1;
}
