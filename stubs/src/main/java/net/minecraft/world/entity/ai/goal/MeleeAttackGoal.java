// Stand-in for the game's MeleeAttackGoal (not the game): its attack timer, which the mod adjusts by reflection.
package net.minecraft.world.entity.ai.goal;

public class MeleeAttackGoal extends Goal {
    private int ticksUntilNextAttack;
}
