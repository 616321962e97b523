/*
 * Defines the phase liquid: one fluid type plus a source fluid and a flowing fluid, registered
 * through two registers that `register` hands to the mod bus. Both fluids build their properties
 * from the same three holders, which ties the pair to each other and to the type. `isPhase` is the
 * filter the machine tanks use to accept only the source fluid.
 */
package io.github.belleto.reacademycraft.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** The phase liquid: its fluid type and its source and flowing fluids. */
public final class PhaseContent {
    private static final DeferredRegister<FluidType> TYPES =
            DeferredRegister.create(NeoForgeRegistries.Keys.FLUID_TYPES, "academy");
    private static final DeferredRegister<Fluid> FLUIDS = DeferredRegister.create(Registries.FLUID, "academy");

    /**
     * The type uses the default properties from FluidType.Properties.create().
     */
    private static final DeferredHolder<FluidType, FluidType> TYPE =
            TYPES.register("phase_liquid", () -> new FluidType(FluidType.Properties.create()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE =
            FLUIDS.register("phase_liquid", () -> new BaseFlowingFluid.Source(properties()));
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING =
            FLUIDS.register("phase_liquid_flowing", () -> new BaseFlowingFluid.Flowing(properties()));

    private PhaseContent() {}

    public static void register(IEventBus modBus) {
        TYPES.register(modBus);
        FLUIDS.register(modBus);
    }

    /** The holders resolve lazily, so each fluid can name the other before both exist. */
    private static BaseFlowingFluid.Properties properties() {
        // Builds a new Properties object on each call, but both calls name the same type, source
        // and flowing holders. The method runs only inside the fluid suppliers, after all three
        // fields are assigned.
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLOWING);
    }

    /** Tanks that hold phase liquid accept only its source fluid. */
    public static boolean isPhase(FluidStack stack) {
        // Compares by identity with the registered source fluid, so a flowing stack or any other
        // fluid gives false. The amount is not checked.
        return stack.getFluid() == SOURCE.get();
    }
}
