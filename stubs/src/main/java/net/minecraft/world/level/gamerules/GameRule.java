// Stand-in for the game/loader type net.minecraft.world.level.gamerules.GameRule: not the game, only the members the mod calls.
package net.minecraft.world.level.gamerules;


public class GameRule<T> {
}
