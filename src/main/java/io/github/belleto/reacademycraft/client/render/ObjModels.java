/*
 * Registers a fixed list of academy-namespace model identifiers as standalone client models, then
 * lets callers push a loaded model's baked quads as custom geometry. The static block builds one
 * key per identifier, and register hands every key to the model event. draw looks the key up by
 * identifier, counts the quads in the unculled list and all six face lists, and submits them all
 * with a single light and overlay value.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.standalone.SimpleUnbakedStandaloneModel;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ObjModels {

    private static final List<String> IDS = List.of("entity/maghook",
            "entity/maghook_open", "entity/silbarn",
            "item/developer_portable_render", "block/windgen_base_render",
            "block/windgen_base_disabled_render", "block/windgen_main_render",
            "block/windgen_fan_render", "block/matrix_body",
            "block/matrix_shield", "block/developer_normal_render",
            "block/developer_advanced_render", "block/ip_gen0", "block/ip_gen1",
            "block/ip_gen2", "block/ip_gen3", "block/ip_gen4", "block/solar_render");
    /**
     * Keyed by the full identifier: "entity/maghook" becomes academy:entity/maghook, so draw must
     * be given an identifier in that form.
     */
    private static final Map<Identifier, StandaloneModelKey<BlockStateModelPart>>
            KEYS = new HashMap<>();
    /**
     * Cached once so draw does not clone a fresh array from Direction.values() on each use.
     */
    private static final Direction[] DIRECTIONS;

    static {
        for (String id : IDS) {
            Identifier location = Identifier.fromNamespaceAndPath(
                    "academy", id);
            KEYS.put(location, new StandaloneModelKey<>(location::toString));
        }
        DIRECTIONS = Direction.values();
    }

    /** Registers every listed model as a standalone model. */
    @SubscribeEvent
    public static void register(ModelEvent.RegisterStandalone event) {
        KEYS.forEach((id, key) -> event.register(key,
                SimpleUnbakedStandaloneModel.simpleModelWrapper(id)));
    }

    private ObjModels() {
    }

    /**
     * Submits one loaded model through the caller's render type. Returns the
     * quad count, or 0 when the model is not available.
     */
    public static int draw(Identifier id, RenderType type, PoseStack pose,
            SubmitNodeCollector collector, int light, int overlay) {
        BlockStateModelPart part = Minecraft.getInstance().getModelManager()
                .getStandaloneModel(KEYS.get(id));
        // A null part means no baked model is available; nothing is submitted and the caller sees
        // 0.
        if (part == null) {
            return 0;
        }
        // Counted before submission from the same lists the lambda re-reads later. For example, 10
        // unculled quads plus 2 on each of six faces gives 22.
        int[] count = {part.getQuads(null).size()};
        for (Direction direction : DIRECTIONS) {
            count[0] += part.getQuads(direction).size();
        }
        // The lambda runs when the collector draws, not now. Every quad shares one QuadInstance,
        // so the whole model gets the same light and overlay.
        collector.submitCustomGeometry(pose, type, (last, buffer) -> {
            QuadInstance instance = new QuadInstance();
            instance.setLightCoords(light);
            instance.setOverlayCoords(overlay);
            for (BakedQuad quad : part.getQuads(null)) {
                buffer.putBakedQuad(last, quad, instance);
            }
            for (Direction direction : DIRECTIONS) {
                for (BakedQuad quad : part.getQuads(direction)) {
                    buffer.putBakedQuad(last, quad, instance);
                }
            }
        });
        return count[0];
    }

    /** The atlas a caller must sample. */
    public static Identifier atlas() {
        // Fixed to the block atlas; callers choose a render type that samples it.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
