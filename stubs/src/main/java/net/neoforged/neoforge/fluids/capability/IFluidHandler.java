// Stand-in for the game/loader type net.neoforged.neoforge.fluids.capability.IFluidHandler: not the game, only the members the mod calls.
package net.neoforged.neoforge.fluids.capability;

import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;

public interface IFluidHandler {
    public default FluidStack drain(FluidStack p0, IFluidHandler.FluidAction p1) { throw new UnsupportedOperationException("stand-in: drain"); }
    public default int fill(FluidStack p0, IFluidHandler.FluidAction p1) { throw new UnsupportedOperationException("stand-in: fill"); }
    public default FluidStack getFluidInTank(int p0) { throw new UnsupportedOperationException("stand-in: getFluidInTank"); }
    public default int getTankCapacity(int p0) { throw new UnsupportedOperationException("stand-in: getTankCapacity"); }
    public default int getTanks() { throw new UnsupportedOperationException("stand-in: getTanks"); }
    public default boolean isFluidValid(int p0, FluidStack p1) { throw new UnsupportedOperationException("stand-in: isFluidValid"); }
    public static IFluidHandler of(ResourceHandler<FluidResource> p0) { throw new UnsupportedOperationException("stand-in: of"); }

    public enum FluidAction {
        EXECUTE, SIMULATE;
    }
}
