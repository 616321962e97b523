// Stand-in for the game/loader type net.minecraft.core.Position: not the game, only the members the mod calls.
package net.minecraft.core;


public interface Position {
}
