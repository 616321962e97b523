// Stand-in for the game/loader type net.neoforged.neoforge.fluids.FluidStack: not the game, only the members the mod calls.
package net.neoforged.neoforge.fluids;


public final class FluidStack {
    public int getAmount() { throw new UnsupportedOperationException("stand-in: getAmount"); }
}
