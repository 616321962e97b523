// Stand-in for the game/loader type net.neoforged.neoforge.client.fluid.FluidTintSource: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.fluid;


public interface FluidTintSource {
}
