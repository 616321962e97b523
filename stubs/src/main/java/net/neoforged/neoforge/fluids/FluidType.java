// Stand-in for the game/loader type net.neoforged.neoforge.fluids.FluidType: not the game, only the members the mod calls.
package net.neoforged.neoforge.fluids;


public class FluidType {
}
