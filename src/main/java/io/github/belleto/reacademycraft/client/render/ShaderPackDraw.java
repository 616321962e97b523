/*
 * When a shader pack is active, draws of types registered through register or registerLines are
 * redirected to a cached twin render type. Lines use the vanilla lines pipeline; everything else
 * uses the translucent emissive entity pipeline, carrying over the source's color target, depth
 * state, culling and, for lines, topology. pack builds one Pack per original type. Pack.wrap then
 * runs the caller's geometry through EntityVertices, which re-emits every vertex with overlay,
 * full light and a normal, padding triangle lists into quads. The class also supplies an additive
 * eyes type, a plasma fill pass into a 512x512 offscreen target, and a composite type that samples
 * that target back into the world.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.GpuFormat;
import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.OutputTarget;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;

import org.jspecify.annotations.Nullable;

/**
 * Shader-pack twins for registered render types, with their vertices
 * converted to the entity format where needed.
 */
public final class ShaderPackDraw {

    /**
     * TEXTURED and COLOR both get converted vertices. COLOR marks a registration without a texture
     * and draws with the white texture; LINES keeps the caller's vertices.
     */
    private enum Kind { TEXTURED, COLOR, LINES }

    private record Source(Kind kind, @Nullable Identifier texture,
            @Nullable Supplier<GpuSampler> sampler) {
    }

    /** A render type's shader-pack twin and whether its vertices are converted. */
    record Pack(RenderType type, boolean convert, boolean triangles) {

        /**
         * Every call bumps the static counter, converted or not. With convert false the geometry
         * is returned as is. Otherwise each render gets a fresh EntityVertices, and finish writes
         * its last buffered vertex once the geometry returns.
         */
        SubmitNodeCollector.CustomGeometryRenderer wrap(
                SubmitNodeCollector.CustomGeometryRenderer geometry) {
            converted++;
            if (!convert) {
                return geometry;
            }
            // A local copy, so the lambda captures the flag instead of the record.
            boolean quads = triangles;
            return (last, buffer) -> {
                EntityVertices out = new EntityVertices(buffer, quads);
                geometry.render(last, out);
                out.finish();
            };
        }
    }

    // Twin pipelines are cached by base pipeline and the source's render state.
    private record PipelineKey(RenderPipeline base, @Nullable ColorTargetState color,
            Optional<DepthStencilState> depth, boolean cull, PrimitiveTopology topology) {
    }

    private static final Identifier WHITE =
            Identifier.fromNamespaceAndPath("academy", "shader_pack/white");
    private static final Identifier PLASMA =
            Identifier.fromNamespaceAndPath("academy", "shader_pack/plasma_body");
    /**
     * Width and height, in pixels, of the square plasma target; fixed regardless of window size.
     */
    private static final int PLASMA_SIZE = 512;

    /**
     * Identity maps: only the exact RenderType instance passed to register is matched, never an
     * equal one.
     */
    private static final Map<RenderType, Source> SOURCES = new IdentityHashMap<>();
    private static final Map<RenderType, Pack> PACKS = new IdentityHashMap<>();
    /**
     * Record equality on the key lets sources with the same base pipeline and state share one twin
     * pipeline.
     */
    private static final Map<PipelineKey, RenderPipeline> PIPELINES = new HashMap<>();
    /**
     * Memoized per texture identifier, so repeated calls with one texture return the same
     * RenderType.
     */
    private static final Function<Identifier, RenderType> EYES_ADDITIVE =
            Util.memoize(texture -> RenderType.create("academy_shader_pack_eyes_additive",
                    RenderSetup.builder(RenderPipelines.EYES.toBuilder()
                            .withLocation(id("pipeline/shader_pack/eyes_additive"))
                            .withColorTargetState(new ColorTargetState(BlendFunction.ADDITIVE))
                            .build())
                            .withTexture("Sampler0", texture)
                            .sortOnUpload()
                            .createRenderSetup()));

    /**
     * Set once the 1x1 white texture has been registered with the texture manager.
     */
    private static boolean white;
    private static @Nullable TextureTarget plasmaTarget;
    private static @Nullable RenderType plasmaBody;
    private static @Nullable RenderType plasmaComposite;
    /**
     * Incremented by every Pack.wrap call and never reset.
     */
    private static long converted;

    /** Submissions wrapped since class load. */
    public static long converted() {
        return converted;
    }

    private ShaderPackDraw() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    /**
     * Registers a render type for shader-pack conversion; a {@code null}
     * texture draws with a plain white texture.
     */
    public static RenderType register(RenderType type, @Nullable Identifier texture,
            @Nullable Supplier<GpuSampler> sampler) {
        // Re-registering replaces the Source. A Pack already built for this type stays cached,
        // though, and pack keeps returning it.
        SOURCES.put(type, new Source(texture == null ? Kind.COLOR : Kind.TEXTURED, texture, sampler));
        return type;
    }

    public static RenderType register(RenderType type, @Nullable Identifier texture) {
        return register(type, texture, null);
    }

    public static RenderType registerLines(RenderType type) {
        SOURCES.put(type, new Source(Kind.LINES, null, null));
        return type;
    }

    /** The twin to draw with, or null when the type is not registered. */
    static @Nullable Pack pack(RenderType original) {
        // Cached twins are returned before SOURCES is consulted, so each original is built at most
        // once.
        Pack known = PACKS.get(original);
        if (known != null) {
            return known;
        }
        Source source = SOURCES.get(original);
        if (source == null) {
            return null;
        }
        RenderPipeline from = original.pipeline();
        PrimitiveTopology topology = from.getPrimitiveTopology();
        // Only a TRIANGLES source is padded into quads by EntityVertices; other topologies pass
        // through as the caller emits them.
        boolean triangles = topology == PrimitiveTopology.TRIANGLES;
        Pack pack;
        if (source.kind() == Kind.LINES) {
            // Lines keep their own vertices and topology on the vanilla lines pipeline.
            RenderPipeline pipeline = pipeline(RenderPipelines.LINES, from, topology);
            // convert is false here, so wrap hands line geometry through untouched.
            pack = new Pack(RenderType.create("academy_shader_pack_lines",
                    RenderSetup.builder(pipeline).createRenderSetup()), false, false);
        } else {
            // Non-line twins always draw QUADS, which is why triangle lists must be padded to four
            // vertices per primitive.
            RenderPipeline pipeline = pipeline(RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE,
                    from, PrimitiveTopology.QUADS);
            Identifier texture = source.texture();
            if (texture == null) {
                texture = white();
            }
            RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(pipeline).useOverlay();
            // Checked separately because the two withTexture calls differ; without a sampler, the
            // texture's own sampler is used.
            if (source.sampler() != null) {
                // A registered sampler replaces the texture's default one.
                setup.withTexture("Sampler0", texture, source.sampler());
            } else {
                setup.withTexture("Sampler0", texture);
            }
            // The name includes the original type's string form, which keeps twins of different
            // types distinguishable.
            pack = new Pack(RenderType.create("academy_shader_pack_" + original,
                    setup.createRenderSetup()), true, triangles);
        }
        PACKS.put(original, pack);
        return pack;
    }

    private static RenderPipeline pipeline(RenderPipeline base, RenderPipeline from,
            PrimitiveTopology topology) {
        // A null depth state becomes Optional.empty to suit withDepthStencilState. A null color
        // target leaves the base pipeline's own color target in place.
        PipelineKey key = new PipelineKey(base, from.getColorTargetState(),
                Optional.ofNullable(from.getDepthStencilState()), from.isCull(), topology);
        return PIPELINES.computeIfAbsent(key, k -> {
            // The location is the source path with "pipeline/" removed, plus the cache size at
            // creation. For example, pipeline/foo with three pipelines cached becomes
            // pipeline/shader_pack/foo_3. Later sources that share this key reuse that name.
            RenderPipeline.Builder builder = k.base().toBuilder()
                    .withLocation(id("pipeline/shader_pack/"
                            + from.getLocation().getPath().replace("pipeline/", "")
                            + "_" + PIPELINES.size()))
                    .withDepthStencilState(k.depth())
                    .withCull(k.cull())
                    .withPrimitiveTopology(k.topology());
            if (k.color() != null) {
                builder.withColorTargetState(k.color());
            }
            return builder.build();
        });
    }

    // 1x1 white texture for untextured draws, registered on first use.
    private static Identifier white() {
        if (!white) {
            // Setting the pixel to -1 sets every bit of every channel, which gives opaque white.
            NativeImage image = new NativeImage(1, 1, false);
            image.setPixel(0, 0, -1);
            Minecraft.getInstance().getTextureManager().register(WHITE,
                    new DynamicTexture(WHITE::toString, image));
            // Later calls skip straight to returning WHITE.
            white = true;
        }
        return WHITE;
    }

    /** The eyes pipeline with additive blending, cached per texture. */
    public static RenderType eyesAdditive(Identifier texture) {
        return EYES_ADDITIVE.apply(texture);
    }

    /** Fills the plasma body into its offscreen target. */
    public static RenderType plasmaBody() {
        if (plasmaBody == null) {
            // Derived from the plasma body pipeline with ACADEMY_FILL_TARGET defined, the default
            // color target, no depth state and POSITION_TEX vertices. Its output goes to the
            // offscreen target instead of the main one.
            RenderPipeline pipeline = AcademyPipelines.PLASMA_BODY.toBuilder()
                    .withLocation(id("pipeline/shader_pack/plasma_body_fill"))
                    .withShaderDefine("ACADEMY_FILL_TARGET")
                    .withColorTargetState(ColorTargetState.DEFAULT)
                    .withDepthStencilState(Optional.empty())
                    .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX)
                    .build();
            plasmaBody = RenderType.create("academy_shader_pack_plasma_body",
                    RenderSetup.builder(pipeline)
                            .setOutputTarget(new OutputTarget("academy_plasma_body", ShaderPackDraw::plasmaTarget))
                            .createRenderSetup());
        }
        return plasmaBody;
    }

    static boolean isPlasmaTarget(RenderTarget target) {
        // Identity comparison against the one offscreen target this class creates.
        return target == plasmaTarget;
    }

    private static RenderTarget plasmaTarget() {
        if (plasmaTarget == null) {
            // A 512x512 RGBA8 target without depth. It is registered under PLASMA so render types
            // can sample it by identifier.
            plasmaTarget = new TextureTarget("academy plasma body for shader packs",
                    PLASMA_SIZE, PLASMA_SIZE, false, GpuFormat.RGBA8_UNORM);
            Minecraft.getInstance().getTextureManager().register(PLASMA, new TargetTexture(plasmaTarget));
        }
        return plasmaTarget;
    }

    /** Draws the plasma target's texture back into the world, blended translucently. */
    public static RenderType plasmaComposite() {
        if (plasmaComposite == null) {
            // Called for its side effect: it ensures the PLASMA texture is registered before the
            // composite type binds it.
            plasmaTarget();
            // Translucent blending, no depth writes and no culling; the target is sampled with a
            // linear clamp-to-edge sampler so its edges do not wrap.
            RenderPipeline pipeline = RenderPipelines.ENTITY_TRANSLUCENT_EMISSIVE.toBuilder()
                    .withLocation(id("pipeline/shader_pack/plasma_composite"))
                    .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
                    .withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false))
                    .withCull(false)
                    .build();
            plasmaComposite = RenderType.create("academy_shader_pack_plasma_composite",
                    RenderSetup.builder(pipeline)
                            .withTexture("Sampler0", PLASMA,
                                    () -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR))
                            .useOverlay()
                            .createRenderSetup());
        }
        return plasmaComposite;
    }

    /** Writes one full-bright entity vertex with an upward normal. */
    public static void entityVertex(VertexConsumer out, float x, float y, float z,
            int argb, float u, float v) {
        // 0xF000F0 is the packed full block and sky light, so these vertices ignore world
        // lighting.
        out.addVertex(x, y, z)
                .setColor(argb)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0)
                .setNormal(0.0f, 1.0f, 0.0f);
    }

    /** Exposes a render target's color texture as a registered texture. */
    private static final class TargetTexture extends AbstractTexture {
        TargetTexture(RenderTarget target) {
            // Shares the target's texture and view. close only drops these references without
            // closing them, leaving the GPU texture with the render target.
            this.texture = target.getColorTexture();
            this.textureView = target.getColorTextureView();
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }

        @Override
        public void close() {
            this.texture = null;
            this.textureView = null;
        }
    }

    /** Collects position, UV and color and re-emits them as entity vertices. */
    private static final class EntityVertices implements VertexConsumer {
        private final VertexConsumer out;
        private final boolean triangles;
        private boolean pending;
        private float x;
        private float y;
        private float z;
        private float u;
        private float v;
        /**
         * Opaque white when the caller never sets a color.
         */
        private int color = -1;
        /**
         * Vertices emitted since the last padded one, cycling from 0 to 2.
         */
        private int inTriangle;

        EntityVertices(VertexConsumer out, boolean triangles) {
            this.out = out;
            this.triangles = triangles;
        }

        // A vertex's UV and color follow its position, so each is written when
        // the next one starts. For triangle lists every third vertex is repeated
        // so each triangle becomes a quad.
        private void flush() {
            if (!pending) {
                return;
            }
            pending = false;
            entityVertex(out, x, y, z, color, u, v);
            // For a triangle A, B, C, the output is A, B, C, C: a quad whose last two corners
            // coincide.
            if (triangles && ++inTriangle == 3) {
                entityVertex(out, x, y, z, color, u, v);
                inTriangle = 0;
            }
        }

        void finish() {
            flush();
        }

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            // Writes the previous vertex now that its attributes are complete. Then UV and color
            // reset, so a vertex with neither set gets UV 0,0 and white.
            flush();
            pending = true;
            this.x = x;
            this.y = y;
            this.z = z;
            this.u = 0;
            this.v = 0;
            this.color = -1;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // Masks each component to 8 bits and packs them as ARGB. For example, r 255, g 128, b
            // 0, a 255 gives 0xFFFF8000.
            this.color = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
            return this;
        }

        @Override
        public VertexConsumer setColor(int argb) {
            this.color = argb;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            this.u = u;
            this.v = v;
            return this;
        }

        /**
         * Caller overlay, lightmap, normal and line width are dropped; entityVertex supplies its
         * own values.
         */
        @Override
        public VertexConsumer setUv1(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            return this;
        }
    }
}
