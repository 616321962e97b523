// Stand-in for the game/loader type net.minecraft.core.Direction: not the game, only the members the mod calls.
package net.minecraft.core;


public enum Direction {
    UP;
}
