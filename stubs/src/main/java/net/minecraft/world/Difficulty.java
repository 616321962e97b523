// Stand-in for the game/loader type net.minecraft.world.Difficulty: not the game, only the members the mod calls.
package net.minecraft.world;


public enum Difficulty {
    PEACEFUL;
}
