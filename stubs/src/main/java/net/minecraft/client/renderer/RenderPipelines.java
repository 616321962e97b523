// Stand-in for the game/loader type net.minecraft.client.renderer.RenderPipelines: not the game, only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.RenderPipeline;

public class RenderPipelines {
    public static RenderPipeline ENTITY_TRANSLUCENT_EMISSIVE = null;
    public static RenderPipeline EYES = null;
    public static RenderPipeline.Snippet GLOBALS_SNIPPET = null;
    public static RenderPipeline LINES = null;
    public static RenderPipeline.Snippet MATRICES_FOG_SNIPPET = null;
    public static RenderPipeline.Snippet PARTICLE_SNIPPET = null;
}
