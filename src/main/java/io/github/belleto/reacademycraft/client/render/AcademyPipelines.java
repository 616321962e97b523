package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.shaders.UniformType;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import io.github.belleto.reacademycraft.client.ShaderPackCompat;

import java.util.function.Function;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

/**
 * Our {@code RenderPipeline}s for world, entity and HUD rendering, registered through
 * {@link RegisterRenderPipelinesEvent}.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class AcademyPipelines {
    /**
     * Static holder only; never instantiated.
     */
    private AcademyPipelines() {}

    /**
     * All ids use the "academy" namespace, and world() and gui() add a "pipeline/" prefix. For
     * example, world("plasma_body") is located at academy:pipeline/plasma_body.
     */
    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    /** Depth-tested with GREATER_THAN_OR_EQUAL, but no depth writes. */
    private static final DepthStencilState READ_ONLY =
            new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false);

    /** {@code POSITION_TEX_COLOR} plus a two-component signed-int UV1 attribute, for the
     * attribute-fed HUD shaders. */
    public static final VertexFormat POSITION_TEX_COLOR_EXTRA = VertexFormat.builder(0)
            .addAttribute("Position", GpuFormat.RGB32_FLOAT)
            .addAttribute("UV0", GpuFormat.RG32_FLOAT)
            .addAttribute("Color", GpuFormat.RGBA8_UNORM)
            .addAttribute("UV1", GpuFormat.RG16_SINT)
            .build();

    /** Shared base: globals + projection matrices bindings, translucent color, read-only depth,
     * quad topology. Callers add their shaders, vertex format and sampler. */
    private static RenderPipeline.Builder world(String location) {
        // Depth writes are off, so a translucent quad is not rejected by the depth of one drawn
        // earlier. QUADS topology means producers must emit four vertices per face. Bind group
        // layouts added by callers come after MATRICES_PROJECTION.
        return RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                .withLocation(id("pipeline/" + location))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withDepthStencilState(READ_ONLY)
                .withPrimitiveTopology(PrimitiveTopology.QUADS);
    }

    /** {@code position_tex_color} with culling off, so quads are visible from both sides. */
    public static final RenderPipeline TEX_COLOR_KEEP = world("tex_color_keep")
            .withVertexShader("core/position_tex_color")
            .withFragmentShader("core/position_tex_color")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .build();

    /** Like {@link #TEX_COLOR_KEEP}, but with our own cutout fragment shader. */
    public static final RenderPipeline TEX_COLOR_CUT = world("tex_color_cut")
            .withVertexShader("core/position_tex_color")
            .withFragmentShader(id("core/position_tex_color_cut"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR == null ? null : DefaultVertexFormat.POSITION_TEX_COLOR)
            .build();

    /** Vertex-colored quads with culling left on. */
    public static final RenderPipeline COLOR_CULLED = world("color_culled")
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .build();

    /** Name of the plasma-body uniform block, matching the shader's {@code uniform PlasmaBody}. */
    public static final String PLASMA_BLOCK = "PlasmaBody";

    /** The plasma-body pipeline, with culling off and its own uniform block. */
    public static final RenderPipeline PLASMA_BODY = world("plasma_body")
            .withVertexShader(id("core/plasma_body"))
            .withFragmentShader(id("core/plasma_body"))
            // The plasma-body uniform block is declared in the pipeline's bind group layout.
            .withBindGroupLayout(BindGroupLayout.builder()
                    .withUniform(PLASMA_BLOCK, UniformType.UNIFORM_BUFFER)
                    .build())
            .withCull(false)
            .withVertexBinding(0, DefaultVertexFormat.POSITION)
            .build();

    /** Particle pipeline built on the vanilla {@code PARTICLE_SNIPPET}, with {@code core/particle_keep}
     * as fragment shader, translucent blend, and the default depth test without depth writes. */
    public static final RenderPipeline PARTICLE_KEEP = RenderPipeline.builder(RenderPipelines.PARTICLE_SNIPPET)
            .withLocation(id("pipeline/particle_keep"))
            .withFragmentShader(id("core/particle_keep"))
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withDepthStencilState(new DepthStencilState(DepthStencilState.DEFAULT.depthTest(), false))
            .build();

    /** Entity eyes drawn with the vanilla {@code entity} vertex shader, our {@code eyes_additive}
     * fragment shader, additive blend and a read-only depth test. */
    public static final RenderPipeline EYES_ADDITIVE = RenderPipeline.builder(
            RenderPipelines.MATRICES_FOG_SNIPPET)
            .withLocation(id("pipeline/eyes_additive"))
            .withVertexShader("core/entity")
            .withFragmentShader(id("core/eyes_additive"))
            // Emissive, without overlay or directional lighting.
            .withShaderDefine("EMISSIVE")
            .withShaderDefine("NO_OVERLAY")
            .withShaderDefine("NO_CARDINAL_LIGHTING")
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
            .withVertexBinding(0, DefaultVertexFormat.ENTITY)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .withDepthStencilState(READ_ONLY)
            .build();

    /** {@code EYES_ADDITIVE} per entity texture, memoised so equal textures share one type. */
    private static final Function<Identifier, RenderType> EYES_ADDITIVE_TYPES = Util.memoize(texture ->
            RenderType.create("academy_eyes_additive",
                    RenderSetup.builder(EYES_ADDITIVE)
                            .withTexture("Sampler0", texture)
                            .sortOnUpload()
                            .createRenderSetup()));

    /**
     * Memoising gives each texture a single RenderType instance. That identity matters wherever
     * batching compares RenderTypes by reference, as AcademyFeatureRenderer.prepareGroup does.
     */
    public static RenderType eyesAdditive(Identifier texture) {
        // Under a shader pack, use the shader-pack draw path instead.
        return ShaderPackCompat.inUse() ? ShaderPackDraw.eyesAdditive(texture) : EYES_ADDITIVE_TYPES.apply(texture);
    }

    /** Shared base for HUD pipelines: globals + projection matrices bindings, translucent color,
     * quad topology, and no depth-stencil state. */
    private static RenderPipeline.Builder gui(String location) {
        // Same base as world(), but it sets no depth-stencil state and leaves culling unset.
        return RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                .withLocation(id("pipeline/" + location))
                .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                .withPrimitiveTopology(PrimitiveTopology.QUADS);
    }

    /** Textured HUD quads through the {@code core/mono} fragment shader. */
    public static final RenderPipeline GUI_MONO = gui("gui_mono")
            .withVertexShader("core/position_tex_color")
            .withFragmentShader(id("core/mono"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .build();

    /** CP-bar fill, with two samplers. */
    public static final RenderPipeline GUI_CPBAR_CP = gui("gui_cpbar_cp")
            .withVertexShader("core/position_tex_color")
            .withFragmentShader(id("core/cpbar_cp"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER1)
            .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
            .build();

    /** CP-bar overload layer, fed by {@link #POSITION_TEX_COLOR_EXTRA}. */
    public static final RenderPipeline GUI_CPBAR_OVERLOAD = gui("gui_cpbar_overload")
            .withVertexShader(id("core/academy_ui"))
            .withFragmentShader(id("core/cpbar_overload"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER1)
            .withVertexBinding(0, POSITION_TEX_COLOR_EXTRA)
            .build();

    /** Skill progress bar, fed by {@link #POSITION_TEX_COLOR_EXTRA}. */
    public static final RenderPipeline GUI_SKILL_PROGBAR = gui("gui_skill_progbar")
            .withVertexShader(id("core/academy_ui"))
            .withFragmentShader(id("core/skill_progbar"))
            .withBindGroupLayout(BindGroupLayouts.SAMPLER0_SAMPLER1)
            .withVertexBinding(0, POSITION_TEX_COLOR_EXTRA)
            .build();

    public static final float EXTRA_SCALE = 30000F;

    /**
     * Each pipeline is registered once here. A pipeline added above also needs a line in this
     * list.
     */
    @SubscribeEvent
    public static void register(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(TEX_COLOR_KEEP);
        event.registerPipeline(TEX_COLOR_CUT);
        event.registerPipeline(COLOR_CULLED);
        // PLASMA_BODY reads only positions. Its submits pass PLASMA_BLOCK as blockName, so
        // drawWithBlock binds their buffer under the declared uniform name.
        event.registerPipeline(PLASMA_BODY);
        event.registerPipeline(PARTICLE_KEEP);
        event.registerPipeline(EYES_ADDITIVE);
        event.registerPipeline(GUI_MONO);
        event.registerPipeline(GUI_CPBAR_CP);
        // These two pipelines read POSITION_TEX_COLOR_EXTRA, whose UV1 components are signed
        // 16-bit values in the range -32768..32767.
        event.registerPipeline(GUI_CPBAR_OVERLOAD);
        event.registerPipeline(GUI_SKILL_PROGBAR);
    }
}
