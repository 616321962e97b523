package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderType;

/**
 * Records vertices per {@link RenderType} through the {@link VertexConsumer} interface and replays
 * them later as {@code CustomGeometryRenderer} geometry, either into a {@link SubmitNodeCollector}
 * or through a {@link WorldDraw}.
 *
 * <p>Vertices are replayed with an identity pose, exactly as they were recorded.
 */
public final class CapturedBuffers {
    // Recorded vertices are replayed unchanged, so the replay pose is identity.
    private static final PoseStack IDENTITY = new PoseStack();

    /**
     * LinkedHashMap keeps first-seen order, which fixes both the collector order values and the
     * order returned by types().
     */
    private final Map<RenderType, Recorder> buffers = new LinkedHashMap<>();

    /** The consumer for {@code type}, creating its {@link Recorder} on first use. */
    public VertexConsumer getBuffer(RenderType type) {
        return buffers.computeIfAbsent(type, t -> new Recorder());
    }

    /**
     * Replay every recorded type into {@code collector} as a {@code CustomGeometryRenderer} node, then
     * reset. Collector orders follow this instance's insertion order.
     */
    public void submit(SubmitNodeCollector collector) {
        // The order counts only non-empty recorders. With A (3 vertices), B (empty) and C, A gets
        // order 0 and C gets order 1.
        int order = 0;
        for (var entry : buffers.entrySet()) {
            var recorder = entry.getValue();
            if (recorder.count > 0) {
                collector.order(order++).submitCustomGeometry(IDENTITY, entry.getKey(), recorder.replay());
            }
        }
        // Clearing also drops the recorders, so anything later written to a consumer handed out
        // before this call is never replayed.
        buffers.clear();
    }

    /**
     * The variant of {@link #submit(SubmitNodeCollector)} for {@link WorldDraw}: replays every
     * recorded type through {@code draw}, then resets.
     */
    public void submit(WorldDraw draw) {
        for (var entry : buffers.entrySet()) {
            var recorder = entry.getValue();
            if (recorder.count > 0) {
                draw.geometry(IDENTITY, entry.getKey(), recorder.replay());
            }
        }
        buffers.clear();
    }

    /** One {@link RenderType}'s buffered vertices: floats {@code x,y,z,u,v,nx,ny,nz} and ints {@code color,uv1,uv2} per vertex. */
    private static final class Recorder implements VertexConsumer {
        /**
         * The arrays start with room for 64 vertices. Both arrays grow together, so checking
         * floats alone also covers ints.
         */
        private float[] floats = new float[64 * 8];
        private int[] ints = new int[64 * 3];
        private int count;
        /**
         * The bases start one vertex back so the first addVertex lands at index 0. Setters write
         * to the latest vertex, so each vertex's setters must follow its addVertex.
         */
        private int f = -8;   // the current vertex's slice bases (the setters target the latest vertex)
        private int i = -3;

        @Override
        public VertexConsumer addVertex(float x, float y, float z) {
            f += 8;
            i += 3;
            count++;
            // For example, vertex 65 has f = 512, and 520 > 512, so the arrays double to 1024
            // floats and 384 ints.
            if (f + 8 > floats.length) {
                floats = Arrays.copyOf(floats, floats.length * 2);
                ints = Arrays.copyOf(ints, ints.length * 2);
            }
            floats[f] = x;
            floats[f + 1] = y;
            floats[f + 2] = z;
            // Defaults until the setters overwrite them: uv 0, normal (0, 1, 0), white color, uv1/uv2 0.
            floats[f + 3] = 0f;
            floats[f + 4] = 0f;
            floats[f + 5] = 0f;
            floats[f + 6] = 1f;
            floats[f + 7] = 0f;
            // -1 is 0xFFFFFFFF, which is opaque white in the ARGB packing used below.
            ints[i] = -1;
            ints[i + 1] = 0;
            ints[i + 2] = 0;
            return this;
        }

        @Override
        public VertexConsumer setColor(int r, int g, int b, int a) {
            // ARGB packing: setColor(255, 128, 0, 255) gives 0xFFFF8000.
            ints[i] = (a & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | (b & 0xFF);
            return this;
        }

        @Override
        public VertexConsumer setColor(int color) {
            ints[i] = color;
            return this;
        }

        @Override
        public VertexConsumer setUv(float u, float v) {
            floats[f + 3] = u;
            floats[f + 4] = v;
            return this;
        }

        @Override
        public VertexConsumer setUv1(int u, int v) {
            // u goes in the low 16 bits and v in the high bits, so (3, 2) packs to 0x00020003.
            ints[i + 1] = (u & 0xFFFF) | (v << 16);
            return this;
        }

        @Override
        public VertexConsumer setUv2(int u, int v) {
            ints[i + 2] = (u & 0xFFFF) | (v << 16);
            return this;
        }

        @Override
        public VertexConsumer setNormal(float x, float y, float z) {
            floats[f + 5] = x;
            floats[f + 6] = y;
            floats[f + 7] = z;
            return this;
        }

        @Override
        public VertexConsumer setLineWidth(float width) {
            // Line width is not recorded, so replayed vertices carry none.
            return this;
        }

        SubmitNodeCollector.CustomGeometryRenderer replay() {
            // Snapshot then reset, so recording can continue without disturbing the replay.
            var fs = Arrays.copyOf(floats, count * 8);
            var is = Arrays.copyOf(ints, count * 3);
            int vertexCount = count;
            floats = new float[64 * 8];
            ints = new int[64 * 3];
            count = 0;
            f = -8;
            i = -3;
            // The pose argument is not applied, so coordinates are emitted exactly as recorded.
            return (pose, buffer) -> {
                for (int v = 0; v < vertexCount; v++) {
                    int a = v * 8;
                    int b = v * 3;
                    buffer.addVertex(fs[a], fs[a + 1], fs[a + 2], is[b], fs[a + 3], fs[a + 4],
                            is[b + 1], is[b + 2], fs[a + 5], fs[a + 6], fs[a + 7]);
                }
            };
        }
    }

    /** The recorded render types, in first-seen order. */
    public List<RenderType> types() {
        return new ArrayList<>(buffers.keySet());
    }
}
