// Stand-in for the game's Goal (not the game): one AI behaviour a mob may run; the stand-in's mobs run none.
package net.minecraft.world.entity.ai.goal;

/**
 * No methods here; the game's goals must implement canUse.
 */
public abstract class Goal {
}
