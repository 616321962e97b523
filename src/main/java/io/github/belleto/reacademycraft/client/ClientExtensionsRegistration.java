/*
 * Registers one fluid model, on the client only, for both the source and flowing phase fluids. The
 * model uses the academy block/black texture for both of its first two textures, with the third
 * argument and the tint source left null.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.world.PhaseContent;

import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterFluidModelsEvent;
import net.neoforged.neoforge.client.fluid.FluidTintSource;

/** Client-only registration of the phase fluid model. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientExtensionsRegistration {
    private ClientExtensionsRegistration() {
    }

    private static final Identifier BLACK = Identifier.fromNamespaceAndPath("academy", "block/black");

    @SubscribeEvent
    public static void registerFluidModels(RegisterFluidModelsEvent event) {
        // The same material object serves as both the still and flowing texture.
        Material black = new Material(BLACK, true);
        event.register(new FluidModel.Unbaked(black, black, null, (FluidTintSource) null),
                PhaseContent.SOURCE, PhaseContent.FLOWING);
    }
}
