// Stand-in for the game/loader type net.minecraft.world.entity.monster.Enemy: not the game, only the members the mod calls.
package net.minecraft.world.entity.monster;


public interface Enemy {
}
