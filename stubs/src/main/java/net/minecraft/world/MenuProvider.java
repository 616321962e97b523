// Stand-in for the game/loader type net.minecraft.world.MenuProvider: not the game, only the members the mod calls.
package net.minecraft.world;


public interface MenuProvider {
}
