// Stand-in for the loader's FluidResource (not the loader): a fluid kind without an amount; equal for equal fluids.
package net.neoforged.neoforge.transfer.fluid;

import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.resource.Resource;

public final class FluidResource implements Resource {
    public static final FluidResource EMPTY = new FluidResource(Fluids.EMPTY);
    private final Fluid fluid;

    private FluidResource(Fluid fluid) { this.fluid = fluid; }

    /**
     * Only the fluid is kept: the stack's data components are dropped, and two resources with the
     * same fluid are equal, whereas NeoForge's FluidResource carries and compares the components
     * too.
     */
    public static FluidResource of(FluidStack stack) { return stack.isEmpty() ? EMPTY : new FluidResource(stack.getFluid()); }

    public Fluid getFluid() { return fluid; }

    @Override
    public boolean isEmpty() { return fluid == Fluids.EMPTY; }

    public FluidStack toStack(int amount) { return isEmpty() ? FluidStack.EMPTY : new FluidStack(fluid, amount); }

    @Override
    public boolean equals(Object o) { return o instanceof FluidResource r && r.fluid == fluid; }

    @Override
    public int hashCode() { return System.identityHashCode(fluid); }

    @Override
    public String toString() { return "FluidResource[" + fluid + "]"; }
}
