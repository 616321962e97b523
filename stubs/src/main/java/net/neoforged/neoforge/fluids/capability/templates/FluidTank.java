// Stand-in for the loader's FluidTank (not the loader): one tank of a fixed capacity holding one fluid its filter
// accepts, saved as the fluid's id and amount.
package net.neoforged.neoforge.fluids.capability.templates;

import java.util.function.Predicate;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;

/**
 * Lacks the loader's getFluid, getFluidAmount, getCapacity, setFluid and drain-by-amount helpers.
 */
public class FluidTank implements IFluidHandler {
    protected final int capacity;
    protected final Predicate<FluidStack> validator;
    protected FluidStack fluid = FluidStack.EMPTY;

    public FluidTank(int capacity, Predicate<FluidStack> validator) {
        this.capacity = capacity;
        this.validator = validator;
    }

    @Override public int getTanks() { return 1; }
    @Override public FluidStack getFluidInTank(int tank) { return fluid; }
    @Override public int getTankCapacity(int tank) { return capacity; }
    @Override public boolean isFluidValid(int tank, FluidStack stack) { return validator.test(stack); }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        // Tests the validator directly, where the loader's fill asks isFluidValid, so a subclass
        // overriding isFluidValid does not change what this tank accepts.
        if (resource.isEmpty() || !validator.test(resource) || !fluid.isEmpty() && fluid.getFluid() != resource.getFluid()) return 0;
        int filled = Math.min(capacity - fluid.getAmount(), resource.getAmount());
        if (filled > 0 && action.execute()) {
            fluid = resource.copyWithAmount(fluid.getAmount() + filled);
            onContentsChanged();
        }
        return Math.max(0, filled);
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || fluid.isEmpty() || resource.getFluid() != fluid.getFluid()) return FluidStack.EMPTY;
        int drained = Math.min(resource.getAmount(), fluid.getAmount());
        FluidStack out = fluid.copyWithAmount(drained);
        if (action.execute()) {
            fluid = drained == fluid.getAmount() ? FluidStack.EMPTY : fluid.copyWithAmount(fluid.getAmount() - drained);
            onContentsChanged();
        }
        return out;
    }

    protected void onContentsChanged() {
    }

    private static Registry<Fluid> fluids() { return BuiltInRegistries.lookup(Registries.FLUID); }

    public void serialize(ValueOutput output) {
        if (fluid.isEmpty()) return;
        output.putString("FluidName", fluids().getKey(fluid.getFluid()).toString());
        output.putInt("Amount", fluid.getAmount());
    }

    /** An unknown or missing fluid loads as an empty tank. */
    public void deserialize(ValueInput input) {
        String id = input.getStringOr("FluidName", "");
        fluid = id.isEmpty() ? FluidStack.EMPTY : fluids().get(ResourceKey.create(Registries.FLUID, Identifier.parse(id)))
                .map(h -> new FluidStack(h.value(), Math.min(capacity, input.getIntOr("Amount", 0)))).orElse(FluidStack.EMPTY);
    }
}
