// Stand-in for the game/loader type net.neoforged.neoforge.transfer.fluid.FluidResource: not the game, only the members the mod calls.
package net.neoforged.neoforge.transfer.fluid;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class FluidResource implements Resource {
    public static FluidResource of(FluidStack p0) { throw new UnsupportedOperationException("stand-in: of"); }
    public FluidStack toStack(int p0) { throw new UnsupportedOperationException("stand-in: toStack"); }
}
