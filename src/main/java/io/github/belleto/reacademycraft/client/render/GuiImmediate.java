/*
 * Collects GUI quads under a static, GL-style state and turns each batch into one GUI render
 * element. The state covers the shader choice, two texture slots, an rgba tint, an additive flag
 * and a per-vertex extra value. Callers set that state, call begin, add vertices to the returned
 * Vertices buffer, then call end. The extra value is copied into each vertex when it is added,
 * while the shader, textures, additive flag and tint are read only at end, so they apply to the
 * whole batch. The state is shared by all batches and persists after end. The three tex/color
 * pipelines and the color pipeline built here are registered on the pipeline registration event.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.BlendFunction;
import com.mojang.blaze3d.pipeline.ColorTargetState;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;
import net.minecraft.client.renderer.BindGroupLayouts;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;
import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;

import org.joml.Matrix3x2f;
import org.joml.Matrix3x2fc;
import org.joml.Vector2f;
import org.jspecify.annotations.Nullable;

/**
 * Immediate-style GUI drawing. Quads are collected with GL-like global state (shader, textures and an
 * rgba tint multiplied into every vertex) and every vertex added before {@link Vertices#end()} is
 * submitted as one GUI element, clipped by the active scissor.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class GuiImmediate {

    /** GUI shaders usable through immediate quad drawing. */
    public enum Shader {
        /**
         * The shader decides the pipeline and texture setup at end: only TEX_COLOR_CUT honours the
         * additive flag, COLOR binds no texture, CPBAR_CP, CPBAR_OVERLOAD and SKILL_PROGBAR bind
         * both texture slots, and the rest bind slot 0 alone.
         */
        TEX_COLOR_CUT,
        TEX_COLOR_KEEP,
        COLOR,
        MONO,
        CPBAR_CP,
        CPBAR_OVERLOAD,
        SKILL_PROGBAR
    }

    /**
     * Builds a quad pipeline with the vanilla position/tex/color vertex shader and the given
     * fragment shader; additive selects the LIGHTNING blend instead of TRANSLUCENT. The name
     * becomes the pipeline location under the academy namespace, so each call needs a distinct
     * name.
     */
    private static RenderPipeline texColor(String name, Identifier fragment, boolean additive) {
        return RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
                .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
                .withLocation(Identifier.fromNamespaceAndPath("academy", "pipeline/" + name))
                .withVertexShader("core/position_tex_color")
                .withFragmentShader(fragment)
                .withBindGroupLayout(BindGroupLayouts.SAMPLER0)
                .withColorTargetState(new ColorTargetState(
                        additive ? BlendFunction.LIGHTNING : BlendFunction.TRANSLUCENT))
                .withVertexBinding(0, DefaultVertexFormat.POSITION_TEX_COLOR)
                .withPrimitiveTopology(PrimitiveTopology.QUADS)
                .build();
    }

    /**
     * Fragment shader in the academy namespace used by the CUT variants; KEEP uses the vanilla
     * fragment shader of the same path.
     */
    private static final Identifier CUT_SHADER = Identifier.fromNamespaceAndPath("academy",
            "core/position_tex_color_cut");
    private static final Identifier KEEP_SHADER = Identifier.withDefaultNamespace("core/position_tex_color");

    /**
     * Built once at class load; pipeline() hands out these same instances, and register adds them
     * to the client.
     */
    private static final RenderPipeline CUT = texColor("gui_tex_color_cut", CUT_SHADER, false);
    private static final RenderPipeline CUT_ADDITIVE = texColor("gui_tex_color_cut_additive", CUT_SHADER, true);
    private static final RenderPipeline KEEP = texColor("gui_tex_color_keep", KEEP_SHADER, false);

    /**
     * Untextured pipeline whose vertex format has no UV; Element skips setUv for this shader to
     * match that format.
     */
    private static final RenderPipeline COLOR = RenderPipeline.builder(RenderPipelines.GLOBALS_SNIPPET)
            .withBindGroupLayout(BindGroupLayouts.MATRICES_PROJECTION)
            .withLocation(Identifier.fromNamespaceAndPath("academy", "pipeline/gui_color"))
            .withVertexShader("core/position_color")
            .withFragmentShader("core/position_color")
            .withColorTargetState(new ColorTargetState(BlendFunction.TRANSLUCENT))
            .withVertexBinding(0, DefaultVertexFormat.POSITION_COLOR)
            .withPrimitiveTopology(PrimitiveTopology.QUADS)
            .build();

    /**
     * Only the four pipelines built in this class are registered here; the other pipelines that
     * pipeline() can return come from AcademyPipelines.
     */
    @SubscribeEvent
    public static void register(RegisterRenderPipelinesEvent event) {
        event.registerPipeline(CUT);
        event.registerPipeline(CUT_ADDITIVE);
        event.registerPipeline(KEEP);
        event.registerPipeline(COLOR);
    }

    /**
     * Global state read by end and by addVertex; a setter's value stays in effect for every later
     * batch until it is changed.
     */
    private static Shader shader = Shader.TEX_COLOR_CUT;
    /**
     * Slot 0 feeds every textured shader; slot 1 is read only for CPBAR_CP, CPBAR_OVERLOAD and
     * SKILL_PROGBAR.
     */
    private static final @Nullable Identifier[] TEXTURES = new Identifier[2];
    private static float red = 1F;
    private static float green = 1F;
    private static float blue = 1F;
    private static float alpha = 1F;
    /**
     * The value is copied into each vertex as it is added, so different vertices in one batch can
     * carry different values.
     */
    private static float extra; // Per-vertex extra value, passed to some shaders through UV1.
    /**
     * Read only when the shader is TEX_COLOR_CUT.
     */
    private static boolean additive;

    private GuiImmediate() {}

    /** Snapshot of the immediate drawing state. */
    public record State(Shader shader, float red, float green, float blue, float alpha, boolean additive,
                        float extra, @Nullable Identifier texture0, @Nullable Identifier texture1) {
        /** The same state with texture slots cleared. */
        public State withoutTextures() {
            return new State(shader, red, green, blue, alpha, additive, extra, null, null);
        }
    }

    /**
     * Captures the current global values, texture identifiers included, so a caller can put them
     * back through the setters afterwards.
     */
    public static State state() {
        return new State(shader, red, green, blue, alpha, additive, extra, TEXTURES[0], TEXTURES[1]);
    }

    public static void setShader(Shader s) {
        shader = s;
    }

    /**
     * Only slots 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
     */
    public static void setShaderTexture(int slot, Identifier id) {
        TEXTURES[slot] = id;
    }

    /** Color tint applied to every vertex (default white). */
    public static void setShaderColor(float r, float g, float b, float a) {
        red = r;
        green = g;
        blue = b;
        alpha = a;
    }

    public static void additive(boolean on) {
        additive = on;
    }

    public static void setExtra(float extra) {
        GuiImmediate.extra = extra;
    }

    /**
     * Exhaustive over the enum; additive changes the result only for TEX_COLOR_CUT.
     */
    private static RenderPipeline pipeline() {
        return switch (shader) {
            case TEX_COLOR_CUT -> additive ? CUT_ADDITIVE : CUT;
            case TEX_COLOR_KEEP -> KEEP;
            case COLOR -> COLOR;
            case MONO -> AcademyPipelines.GUI_MONO;
            case CPBAR_CP -> AcademyPipelines.GUI_CPBAR_CP;
            case CPBAR_OVERLOAD -> AcademyPipelines.GUI_CPBAR_OVERLOAD;
            case SKILL_PROGBAR -> AcademyPipelines.GUI_SKILL_PROGBAR;
        };
    }

    /**
     * Resolves the slot identifiers through the texture manager when end runs, not when they are
     * set.
     */
    private static TextureSetup textures() {
        TextureManager textureManager = Minecraft.getInstance().getTextureManager();
        return switch (shader) {
            case COLOR -> TextureSetup.noTexture();
            case CPBAR_CP, CPBAR_OVERLOAD, SKILL_PROGBAR -> {
                AbstractTexture t0 = textureManager.getTexture(TEXTURES[0]);
                AbstractTexture t1 = textureManager.getTexture(TEXTURES[1]);
                yield TextureSetup.doubleTexture(t0.getTextureView(), t0.getSampler(), t1.getTextureView(), t1.getSampler());
            }
            default -> {
                AbstractTexture t0 = textureManager.getTexture(TEXTURES[0]);
                yield TextureSetup.singleTexture(t0.getTextureView(), t0.getSampler());
            }
        };
    }

    /** Enables a scissor given in absolute screen coordinates, ignoring the current pose. */
    public static void absoluteScissor(GuiGraphicsExtractor graphics, int left, int top, int right, int bottom) {
        graphics.pose().pushMatrix();
        graphics.pose().identity();
        graphics.enableScissor(left, top, right, bottom);
        graphics.pose().popMatrix();
    }

    /** Begins an immediate-style quad batch; emit 4 {@link Vertices#addVertex} (each optionally followed by
     *  {@link Vertices#setUv} and {@link Vertices#setColor}) per quad. */
    public static Vertices begin(GuiGraphicsExtractor graphics) {
        // Each call returns a fresh buffer; only the static drawing state is shared between
        // batches.
        return new Vertices(graphics);
    }

    /**
     * Flat buffer of 9 floats per vertex: x, y, u, v, r, g, b, a, extra. size is the offset of the
     * last added vertex and starts at -9 so the first addVertex lands at 0; setUv and setColor
     * overwrite that last vertex, so they must follow an addVertex.
     */
    public static final class Vertices {
        private final GuiGraphicsExtractor graphics;
        private float[] data = new float[72]; // 8 vertices; grows by doubling.
        private int size = -9;
        private final Vector2f at = new Vector2f();

        private Vertices(GuiGraphicsExtractor graphics) {
            this.graphics = graphics;
        }

        /** Adds a vertex transformed by {@code pose}. Vertices default to white. */
        public Vertices addVertex(Matrix3x2fc pose, float x, float y, float z) {
            // The transformed point goes into the reused vector at, so only x and y reach the
            // buffer.
            pose.transformPosition(x, y, at);
            return addVertex(at.x, at.y); // z is unused.
        }

        public Vertices addVertex(float x, float y) {
            // Growth trace: after 8 vertices size is 63; the ninth moves size to 72, 72 + 9
            // exceeds 72, and the array doubles to 144 floats.
            size += 9;
            if (size + 9 > data.length) {
                data = Arrays.copyOf(data, data.length * 2);
            }
            // Until setUv or setColor is called, the vertex has UV 0,0 and opaque white.
            data[size] = x;
            data[size + 1] = y;
            data[size + 2] = 0F;
            data[size + 3] = 0F;
            data[size + 4] = 1F;
            data[size + 5] = 1F;
            data[size + 6] = 1F;
            data[size + 7] = 1F;
            data[size + 8] = extra; // The extra slot always exists; hasExtra decides whether it is emitted.
            return this;
        }

        public Vertices setUv(float u, float v) {
            data[size + 2] = u;
            data[size + 3] = v;
            return this;
        }

        public Vertices setColor(float r, float g, float b, float a) {
            data[size + 4] = r;
            data[size + 5] = g;
            data[size + 6] = b;
            data[size + 7] = a;
            return this;
        }

        /** Submits the batch as one element, with the global {@link #setShaderColor} tint multiplied into
         *  every vertex, and the active scissor intersected with the batch's bounds. */
        public void end() {
            // A batch with no vertices submits nothing.
            if (size < 0) {
                return;
            }
            int length = size + 9;
            // The axis-aligned bounds of all positions give the element's screen area for scissor
            // intersection.
            float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
            for (int i = 0; i < length; i += 9) {
                minX = Math.min(minX, data[i]);
                maxX = Math.max(maxX, data[i]);
                minY = Math.min(minY, data[i + 1]);
                maxY = Math.max(maxY, data[i + 1]);
            }
            // The tint is multiplied into the buffer in place, so end is called once per batch; a
            // repeated end would apply the tint again.
            for (int i = 0; i < length; i += 9) {
                data[i + 4] *= red;
                data[i + 5] *= green;
                data[i + 6] *= blue;
                data[i + 7] *= alpha;
            }
            // The scissor stack may be empty, in which case the element is unclipped and its
            // bounds alone are used.
            ScreenRectangle scissor = this.graphics.scissorStack.peek();
            // Example: x from 10.5 to 20.2 gives left 10 and width ceil(9.7) + 1 = 11, covering
            // columns 10 through 20; width and height are at least 1.
            ScreenRectangle bounds = new ScreenRectangle(
                    (int) Math.floor(minX), (int) Math.floor(minY),
                    Math.max(1, (int) Math.ceil(maxX - minX) + 1), Math.max(1, (int) Math.ceil(maxY - minY) + 1));
            // The vertex array is copied to its used length so the element does not depend on this
            // buffer afterwards. Only CPBAR_OVERLOAD and SKILL_PROGBAR emit the extra value, and
            // every shader but COLOR emits UVs.
            this.graphics.guiRenderState.addGuiElement(new Element(
                    pipeline(), textures(), Arrays.copyOf(data, length),
                    shader == Shader.CPBAR_OVERLOAD || shader == Shader.SKILL_PROGBAR,
                    shader != Shader.COLOR, scissor, scissor != null ? scissor.intersection(bounds) : bounds));
        }
    }

    /** Copy of the current pose. */
    public static Matrix3x2f matrix(GuiGraphicsExtractor graphics) {
        // A new matrix, so later changes to the pose stack do not alter it.
        return new Matrix3x2f(graphics.pose());
    }

    /**
     * Render state for one submitted batch, holding tinted vertices in the same 9-float layout as
     * Vertices.
     */
    private record Element(
            RenderPipeline pipeline,
            TextureSetup textureSetup,
            float[] vertices,
            boolean hasExtra,
            boolean textured,
            @Nullable ScreenRectangle scissorArea,
            @Nullable ScreenRectangle bounds
    ) implements GuiElementRenderState {
        @Override
        public void buildVertices(VertexConsumer vertices) {
            for (int i = 0; i < this.vertices.length; i += 9) {
                vertices.addVertex(this.vertices[i], this.vertices[i + 1], 0F);
                if (textured) {
                    vertices.setUv(this.vertices[i + 2], this.vertices[i + 3]);
                }
                vertices.setColor(this.vertices[i + 4], this.vertices[i + 5], this.vertices[i + 6], this.vertices[i + 7]);
                if (hasExtra) {
                    // The extra value is scaled by 30000 and truncated into the first UV1
                    // component, for example 0.5 becomes 15000 and -0.2 becomes -6000; the second
                    // component is always 0.
                    vertices.setUv1((int) (this.vertices[i + 8] * 30_000F), 0);
                }
            }
        }
    }
}
