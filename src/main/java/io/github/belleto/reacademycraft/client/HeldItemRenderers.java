/*
 * Registers a special model renderer type whose model data names a kind string and an item display
 * context. At bake time, Unbaked resolves the kind through body(), which throws for unknown names,
 * so bad model data fails while baking rather than while drawing. Renderer then forwards each
 * submit call to the resolved body with the baked context. The foil and outline colour arguments
 * are ignored.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.function.Consumer;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.special.NoDataSpecialModelRenderer;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent;

import org.joml.Vector3fc;

/** Special model renderer for held items, selecting the body to draw by a "kind" id from the model data. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class HeldItemRenderers {
    private HeldItemRenderers() {}

    /** Draws one held item body in the given display context. */
    @FunctionalInterface
    interface Body {
        void submit(
                ItemDisplayContext context, PoseStack pose, SubmitNodeCollector collector, int light, int overlay);
    }

    /** Maps the data-declared "kind" id to its renderer; unknown ids throw. */
    private static Body body(String kind) {
        return switch (kind) {
            case "silbarn" -> SilbarnRenderer::submitHeld;
            case "mag_hook" -> MagHookRenderer::submitHeld;
            case "developer_portable" -> PortableDeveloperRenderer::submit;
            default -> throw new IllegalArgumentException(kind);
        };
    }

    @SubscribeEvent
    public static void register(RegisterSpecialModelRendererEvent event) {
        // The academy:held id is the type that item model data must name to reach this codec.
        event.register(Identifier.fromNamespaceAndPath("academy", "held"), Unbaked.CODEC);
    }

    /** Stateless renderer; the body is resolved once at bake time. */
    private record Renderer(Body body, ItemDisplayContext context) implements NoDataSpecialModelRenderer {
        @Override
        public void submit(
                PoseStack pose,
                SubmitNodeCollector collector,
                int light,
                int overlay,
                boolean foil,
                int outlineColorArgb) {
            // Only the baked context, pose, collector, light and overlay reach the body.
            body.submit(context, pose, collector, light, overlay);
        }

        /**
         * Reports no extents; the output consumer is never called.
         */
        @Override
        public void getExtents(Consumer<Vector3fc> output) {}
    }

    private record Unbaked(String kind, ItemDisplayContext context) implements NoDataSpecialModelRenderer.Unbaked {
        /**
         * Both fields are required, since neither has a default.
         */
        static final MapCodec<Unbaked> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                        Codec.STRING.fieldOf("kind").forGetter(Unbaked::kind),
                        ItemDisplayContext.CODEC.fieldOf("context").forGetter(Unbaked::context))
                .apply(instance, Unbaked::new));

        @Override
        public MapCodec<Unbaked> type() {
            return CODEC;
        }

        @Override
        public SpecialModelRenderer<Void> bake(SpecialModelRenderer.BakingContext bakingContext) {
            // Resolving here means each model picks its body once, and an unknown kind throws
            // IllegalArgumentException while baking.
            return new Renderer(body(kind), context);
        }
    }
}
