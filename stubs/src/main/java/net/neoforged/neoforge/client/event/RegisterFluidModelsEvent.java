// Stand-in for the loader's RegisterFluidModelsEvent (not the loader): a mod-bus event collecting fluid models,
// one per fluid, into the map the poster hands in.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.core.Holder;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterFluidModelsEvent extends Event implements IModBusEvent {
    private final Map<Holder<? extends Fluid>, FluidModel.Unbaked> models;

    public RegisterFluidModelsEvent(Map<Holder<? extends Fluid>, FluidModel.Unbaked> models) { this.models = models; }

    @SafeVarargs
    public final void register(FluidModel.Unbaked model, Holder<? extends Fluid>... fluids) {
        for (Holder<? extends Fluid> fluid : fluids) models.put(fluid, model);
    }
}
