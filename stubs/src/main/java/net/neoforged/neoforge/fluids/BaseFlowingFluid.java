// Stand-in for the loader's BaseFlowingFluid (not the loader): a mod fluid made from its fluid type and its source
// and flowing pair; the stand-in's fluids do not flow, so the pair is only named.
package net.neoforged.neoforge.fluids;

import java.util.function.Supplier;
import net.minecraft.world.level.material.Fluid;

/**
 * Ignores its arguments; the loader's Properties keeps them to tie type, source and flowing fluid
 * together.
 */
public abstract class BaseFlowingFluid extends Fluid {
    /** The loader's default explosion resistance for fluids. */
    protected BaseFlowingFluid(Properties properties) { super(1.0F); }

    public static class Properties {
        public Properties(Supplier<? extends FluidType> fluidType, Supplier<? extends Fluid> still,
                Supplier<? extends Fluid> flowing) {
        }
    }

    public static class Source extends BaseFlowingFluid {
        public Source(Properties properties) { super(properties); }
    }

    public static class Flowing extends BaseFlowingFluid {
        public Flowing(Properties properties) { super(properties); }
    }
}
