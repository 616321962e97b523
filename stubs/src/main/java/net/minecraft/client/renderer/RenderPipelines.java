// Stand-in for the game's RenderPipelines (not the game): the vanilla pipelines and snippets the mod builds on.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import net.minecraft.resources.Identifier;

/**
 * The three snippets are empty here, and the pipelines keep only a location, blend, vertex format
 * and topology; in the game, snippets and pipelines also carry shaders and uniforms.
 */
public class RenderPipelines {
    public static final RenderPipeline.Snippet GLOBALS_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet MATRICES_FOG_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline.Snippet PARTICLE_SNIPPET = new RenderPipeline.Snippet();
    public static final RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/entity_translucent_emissive"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY).withPrimitiveTopology(PrimitiveTopology.QUADS).build();
    public static final RenderPipeline EYES = RenderPipeline.builder(MATRICES_FOG_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/eyes"))
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY).withPrimitiveTopology(PrimitiveTopology.QUADS).build();
    public static final RenderPipeline LINES = RenderPipeline.builder(GLOBALS_SNIPPET)
            .withLocation(Identifier.withDefaultNamespace("pipeline/lines"))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR).build();
}
