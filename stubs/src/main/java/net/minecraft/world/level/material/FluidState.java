// Stand-in for the game/loader type net.minecraft.world.level.material.FluidState: not the game, only the members the mod calls.
package net.minecraft.world.level.material;


public class FluidState {
}
