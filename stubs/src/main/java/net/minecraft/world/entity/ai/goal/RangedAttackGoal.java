// Stand-in for the game's RangedAttackGoal (not the game): its attack timer, which the mod adjusts by reflection.
package net.minecraft.world.entity.ai.goal;

public class RangedAttackGoal extends Goal {
    private int attackTime = -1;
}
