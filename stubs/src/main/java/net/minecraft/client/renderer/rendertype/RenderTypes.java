// Stand-in for the game's RenderTypes (not the game): the vanilla entity render types, one per texture.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.resources.Identifier;

public class RenderTypes {
    public static RenderType beaconBeam(Identifier texture, boolean translucent) {
        return textured(translucent ? "beacon_beam_translucent" : "beacon_beam", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture);
    }

    /**
     * Every type here uses ENTITY_TRANSLUCENT_EMISSIVE and is new on each call; in the game,
     * cutout and translucent types have their own pipelines and are cached per texture.
     */
    public static RenderType entityCutout(Identifier texture) { return textured("entity_cutout", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture); }

    public static RenderType entityTranslucent(Identifier texture) { return textured("entity_translucent", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture); }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return textured("entity_translucent_emissive", RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE, texture);
    }

    private static RenderType textured(String name, RenderPipeline pipeline, Identifier texture) {
        return RenderType.create(name, RenderSetup.builder(pipeline).withTexture("Sampler0", texture).createRenderSetup());
    }
}
