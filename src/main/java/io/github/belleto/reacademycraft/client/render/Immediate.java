/*
 * Draws world geometry in an immediate, GL-like style. Static flags for shader, texture, blending,
 * additive blending, culling, depth test and mask, linear-clamp sampling and an rgba tint are
 * folded at end into cache keys that select a lazily built RenderPipeline and RenderType. A
 * Vertices buffer holds 9 floats per vertex, and end hands a writing callback either to the
 * WorldDraw set by record or to WorldSubmits.current(). Positions are transformed when added, so
 * the callback is submitted with an identity pose. The state is shared and static: record resets
 * it before and after its body, and outside record it persists until reset or a setter changes it.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.DepthStencilState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.platform.CompareOp;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.resources.Identifier;

import org.joml.Matrix4fc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * Immediate-style 3D drawing for the world. GL-like state calls ({@link #setShader}, {@link #enableBlend},
 * {@link #setShaderTexture}, ...) select a cached render type, and each vertex set is multiplied by the
 * global rgba tint and submitted as custom geometry, either to the current {@link WorldSubmits} or to the
 * {@link WorldDraw} being recorded by {@link #record}.
 */
public final class Immediate {

    public enum Shader {
        TEX_COLOR_CUT, // tex*color with the academy cut fragment shader.
        TEX_COLOR_KEEP, // tex*color with the vanilla fragment shader.
        COLOR // position_color.
    }

    /**
     * Derived in type(): READ_WRITE when depth test and mask are on, READ when testing without
     * writing, NONE when the test is off, whatever the mask.
     */
    private enum Depth {READ_WRITE, READ, NONE}

    /**
     * Record equality makes this usable as a cache key; each distinct combination yields its own
     * pipeline.
     */
    private record PipelineKey(Shader shader, boolean blend, boolean additive, Depth depth, boolean cull,
                               PrimitiveTopology topology) {}

    /**
     * texture is null for COLOR, so untextured draws share one type regardless of the bound
     * texture.
     */
    private record TypeKey(PipelineKey pipeline, @Nullable Identifier texture, boolean linearClamp) {}

    /**
     * Both caches only ever gain entries, one for each distinct key seen.
     */
    private static final Map<PipelineKey, RenderPipeline> PIPELINES = new HashMap<>();
    private static final Map<TypeKey, RenderType> TYPES = new HashMap<>();
    /**
     * A new PoseStack holds an identity transform, passed because vertex positions are already in
     * their final space.
     */
    private static final PoseStack IDENTITY = new PoseStack();

    private static Shader shader = Shader.TEX_COLOR_CUT;
    private static @Nullable Identifier texture;
    private static @Nullable WorldDraw recording; // Non-null during record(): vertex sets go to this draw.
    private static boolean blend;
    private static boolean additive;
    /**
     * These initial values match what reset restores.
     */
    private static boolean cull = true;
    private static boolean depthTest = true;
    private static boolean depthMask = true;
    private static boolean linearClamp;
    private static float red = 1F, green = 1F, blue = 1F, alpha = 1F;

    private Immediate() {}

    /** Restores every state field to its default. */
    static void reset() {
        shader = Shader.TEX_COLOR_CUT;
        texture = null;
        blend = false;
        additive = false;
        cull = true;
        depthTest = true;
        depthMask = true;
        linearClamp = false;
        alpha = red = green = blue = 1F;
    }

    /**
     * Runs {@code body} with fresh state, recording its vertex sets into {@code draw} instead of the
     * current submit target. The state is reset again afterwards.
     */
    public static void record(WorldDraw draw, Runnable body) {
        // The probe check runs before any state is changed.
        WorldDraw.requireProbe();
        reset();
        recording = draw;
        try {
            body.run();
        } finally {
            recording = null;
            reset();
        }
    }

    // Tinting/state model -- names follow the immediate (GL) vocabulary.

    public static void setShader(Shader value) {
        shader = value;
    }

    public static void setShaderTexture(int index, Identifier texture) {
        // Only slot 0 exists here; other indices are ignored.
        if (index == 0) Immediate.texture = texture;
    }

    public static void enableBlend() {
        blend = true;
    }

    public static void disableBlend() {
        blend = false;
    }

    /**
     * Only clears the additive flag; whether blending happens at all is still set by enableBlend
     * and disableBlend.
     */
    public static void defaultBlendFunc() {
        additive = false;
    }

    public static void additiveBlendFunc() {
        additive = true;
    }

    public static void enableCull() {
        cull = true;
    }

    public static void disableCull() {
        cull = false;
    }

    public static void enableDepthTest() {
        depthTest = true;
    }

    public static void disableDepthTest() {
        depthTest = false;
    }

    public static void depthMask(boolean value) {
        depthMask = value;
    }

    public static void setShaderColor(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    /**
     * Linear + edge-clamp sampler for the current texture, latched into the draw's RenderType.
     */
    public static void linearClamp(boolean on) {
        linearClamp = on;
    }

    // Tessellation: begin -> addVertex (-> setUv) -> setColor, repeating; then end() records a set bucketed by RenderType.
    public static Vertices begin(PrimitiveTopology topology, VertexFormat format) {
        // format is not stored; the vertex layout comes from the shader's pipeline when end runs.
        return new Vertices(topology);
    }

    /** Same as {@link #begin(PrimitiveTopology, VertexFormat)}; the vertex format follows the shader. */
    public static Vertices begin(PrimitiveTopology topology) {
        return new Vertices(topology);
    }

    /**
     * The location name encodes every key field, so distinct keys get distinct names. Example:
     * TEX_COLOR_CUT with additive blending, READ depth, culling and QUADS becomes
     * immediate_tex_color_cut_additive_read_cull_quads; without blending or culling those parts
     * are dropped.
     */
    private static RenderPipeline pipeline(PipelineKey key) {
        return PIPELINES.computeIfAbsent(key, k -> {
            RenderPipeline.Builder builder = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                    .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                    .withLocation(Identifier.fromNamespaceAndPath("academy",
                            "pipeline/immediate_" + k.shader().name().toLowerCase(Locale.ROOT)
                                    + (k.blend() ? (k.additive() ? "_additive" : "_blend") : "") + "_"
                                    + k.depth().name().toLowerCase(Locale.ROOT) + (k.cull() ? "_cull" : "") + "_"
                                    + k.topology().name().toLowerCase(Locale.ROOT)))
                    .withColorTargetState(k.blend()
                            ? new ColorTargetState(k.additive() ? BlendFunction.LIGHTNING : BlendFunction.TRANSLUCENT)
                            : ColorTargetState.DEFAULT)
                    .withCull(k.cull())
                    .withPrimitiveTopology(k.topology());
            switch (k.depth()) {
                case READ_WRITE -> builder.withDepthStencilState(DepthStencilState.DEFAULT);
                // READ tests depth with GREATER_THAN_OR_EQUAL and writes nothing; READ_WRITE takes
                // the default depth state.
                case READ -> builder.withDepthStencilState(new DepthStencilState(CompareOp.GREATER_THAN_OR_EQUAL, false));
                // NONE adds no depth-stencil state at all.
                default -> {}
            }
            // COLOR pairs position_color with a layout without a sampler; the textured shaders add
            // SAMPLER0 and a UV-carrying vertex format.
            if (k.shader() == Shader.COLOR) {
                builder.withVertexShader("core/position_color")
                        .withFragmentShader("core/position_color")
                        .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR);
            } else {
                builder.withVertexShader("core/position_tex_color")
                        .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                        .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR);
                if (k.shader() == Shader.TEX_COLOR_CUT) {
                    builder.withFragmentShader(Identifier.fromNamespaceAndPath("academy", "core/position_tex_color_cut"));
                } else {
                    builder.withFragmentShader("core/position_tex_color");
                }
            }
            return builder.build();
        });
    }

    /**
     * Reads the current static state, so the result depends on the flags set when end runs.
     */
    private static RenderType type(PrimitiveTopology topology) {
        PipelineKey pipelineKey = new PipelineKey(
                shader,
                blend,
                // Additive only applies while blending; collapse it so the cache doesn't split the
                // identical opaque pipeline by a meaningless flag.
                blend && additive,
                !depthTest ? Depth.NONE : depthMask ? Depth.READ_WRITE : Depth.READ,
                cull,
                topology);
        TypeKey key = new TypeKey(pipelineKey, shader == Shader.COLOR ? null : texture, linearClamp);
        return TYPES.computeIfAbsent(key, k -> {
            RenderSetup.RenderSetupBuilder setup = RenderSetup.builder(pipeline(k.pipeline()));
            // A linear, edge-clamped sampler is used only when a texture is set and linearClamp is
            // on; otherwise the texture is bound without an explicit sampler.
            Supplier<GpuSampler> sampler = (k.texture() != null && k.linearClamp())
                    ? () -> RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR)
                    : null;
            if (k.texture() != null) {
                if (sampler != null) {
                    setup.withTexture("Sampler0", k.texture(), sampler);
                } else {
                    setup.withTexture("Sampler0", k.texture());
                }
            }
            // TYPES.size() is read before the new entry is inserted, so types are named
            // academy_immediate_0, _1 and so on in creation order. The RenderType returned by
            // ShaderPackDraw.register is what gets cached.
            return ShaderPackDraw.register(
                    RenderType.create("academy_immediate_" + TYPES.size(), setup.createRenderSetup()),
                    k.texture(),
                    sampler);
        });
    }

    /**
     * Flat buffer of 9 floats per vertex: x, y, z, u, v, r, g, b, a. size is the offset of the
     * last vertex, starting at -9; setUv and setColor overwrite that vertex, so they must follow
     * an addVertex.
     */
    public static final class Vertices {
        private final PrimitiveTopology topology;
        private float[] data = new float[144]; // 16 vertices * 9 floats; grows by doubling.
        private int size = -9;
        private final Vector3f at = new Vector3f();

        private Vertices(PrimitiveTopology topology) {
            this.topology = topology;
        }

        public Vertices addVertex(Matrix4fc pose, float x, float y, float z) {
            pose.transformPosition(x, y, z, at);
            return addVertex(at.x, at.y, at.z);
        }

        public Vertices addVertex(float x, float y, float z) {
            // Growth trace: after 16 vertices size is 135; the seventeenth moves size to 144, 153
            // exceeds 144, and the array doubles to 288 floats.
            size += 9;
            if (size + 9 > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            data[size] = x;
            data[size + 1] = y;
            data[size + 2] = z;
            // Until set, UV is 0,0 and the color is opaque white.
            data[size + 3] = 0F;
            data[size + 4] = 0F;
            data[size + 5] = 1F;
            data[size + 6] = 1F;
            data[size + 7] = 1F;
            data[size + 8] = 1F;
            return this;
        }

        public Vertices setUv(float u, float v) {
            data[size + 3] = u;
            data[size + 4] = v;
            return this;
        }

        public Vertices setColor(float r, float g, float b, float a) {
            data[size + 5] = r;
            data[size + 6] = g;
            data[size + 7] = b;
            data[size + 8] = a;
            return this;
        }

        public Vertices setColor(int r, int g, int b, int a) {
            // Each channel is divided by 255, so 255 gives 1.0 and 128 about 0.502.
            return setColor(r / 255F, g / 255F, b / 255F, a / 255F);
        }

        public Vertices setColor(int argb) {
            // Unsigned shifts keep alpha from sign-extending: 0x80FF0000 gives a = 128, r = 255, g
            // = 0, b = 0.
            return setColor((argb >>> 16) & 255, (argb >>> 8) & 255, argb & 255, argb >>> 24);
        }

        /** Multiplies the tint into every vertex and records the set for submission. */
        public void end() {
            // A set with no vertices is not recorded.
            if (size < 0) return;
            int length = size + 9;
            // The array is captured by reference, not copied, so the callback reads its contents
            // when it runs.
            float[] vertices = data;
            // Tint and texturing are captured now, and type(topology) is also evaluated now, so
            // state changes after end do not affect this set.
            float tr = red, tg = green, tb = blue, ta = alpha;
            boolean textured = shader != Shader.COLOR;
            (recording != null ? recording : WorldSubmits.current())
                    .geometry(IDENTITY, type(topology), (last, buffer) -> {
                        for (int i = 0; i < length; i += 9) {
                            buffer.addVertex(vertices[i], vertices[i + 1], vertices[i + 2]);
                            if (textured) {
                                buffer.setUv(vertices[i + 3], vertices[i + 4]);
                            }
                            // The tint is applied while writing, leaving the stored array
                            // untouched.
                            buffer.setColor(vertices[i + 5] * tr, vertices[i + 6] * tg, vertices[i + 7] * tb, vertices[i + 8] * ta);
                        }
                    });
        }
    }
}
