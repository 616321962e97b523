// Stand-in for the game/loader type net.minecraft.world.DifficultyInstance: not the game, only the members the mod calls.
package net.minecraft.world;


public class DifficultyInstance {
    public float getSpecialMultiplier() { throw new UnsupportedOperationException("stand-in: getSpecialMultiplier"); }
}
