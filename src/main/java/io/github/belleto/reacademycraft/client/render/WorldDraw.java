/*
 * Routes custom geometry submissions either to a feature render phase or, in probe mode, to a
 * recording sink. Both geometry overloads copy the current pose entry into an
 * AcademyFeatureRenderer.Submit. The first swaps in the shader-pack twin when a pack is in use.
 * The second carries a named uniform block supplier and skips that swap. submit gives a recording
 * sink the submission alone; otherwise it notifies the static listener, then the phase.
 */
package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.belleto.reacademycraft.client.ShaderPackCompat;

import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.rendertype.RenderType;

import org.joml.Matrix4fc;
import org.jspecify.annotations.Nullable;

/**
 * Submits custom geometry to a feature render phase, or to a recording sink.
 */
public final class WorldDraw {

    /**
     * Read once at class load from the academy.renderProbe system property; recording and listen
     * both throw unless it is true.
     */
    public static final boolean PROBE =
            Boolean.getBoolean("academy.renderProbe");
    /**
     * Static and shared by every WorldDraw, so only one listener is active at a time.
     */
    private static @Nullable BiConsumer<WorldDraw, AcademyFeatureRenderer.Submit> listener;

    /**
     * Exactly one of phase and sink is non-null, fixed by whichever constructor was used.
     */
    private final @Nullable FeatureRenderPhase<SubmitNode> phase;
    private final @Nullable Consumer<AcademyFeatureRenderer.Submit> sink;

    WorldDraw(FeatureRenderPhase<SubmitNode> phase) {
        this.phase = phase;
        this.sink = null;
    }

    private WorldDraw(Consumer<AcademyFeatureRenderer.Submit> sink) {
        this.phase = null;
        this.sink = sink;
    }

    /**
     * A draw target that hands each submission to {@code sink} instead of a
     * render phase. Test-only, like {@link #listen}.
     */
    public static WorldDraw recording(Consumer<AcademyFeatureRenderer.Submit> sink) {
        requireProbe();
        return new WorldDraw(sink);
    }

    /**
     * Sets a listener that sees every submission before it goes to the render
     * phase; {@code null} removes it. Test-only.
     */
    public static void listen(@Nullable BiConsumer<WorldDraw, AcademyFeatureRenderer.Submit> value) {
        // Clearing the listener is allowed even without the probe.
        if (value != null) {
            requireProbe();
        }
        listener = value;
    }

    static void requireProbe() {
        if (!PROBE) {
            throw new IllegalStateException(
                    "The render probe is a test hook: run with -Dacademy.renderProbe=true");
        }
    }

    public void geometry(PoseStack pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer geometry) {
        if (ShaderPackCompat.inUse()) {
            ShaderPackDraw.Pack pack = ShaderPackDraw.pack(type);
            // Unregistered types fall through with their original type and geometry.
            if (pack != null) {
                type = pack.type();
                geometry = pack.wrap(geometry);
            }
        }
        // The pose entry is copied because the submission is drawn later, while the caller keeps
        // changing the pose stack.
        submit(new AcademyFeatureRenderer.Submit(pose.last().copy(), type, geometry, null, null));
    }

    public void geometry(PoseStack pose, RenderType type, SubmitNodeCollector.CustomGeometryRenderer geometry,
            String blockName, Function<Matrix4fc, @Nullable GpuBufferSlice> uniforms) {
        // No shader-pack substitution in this overload; the type and uniforms go through as given.
        submit(new AcademyFeatureRenderer.Submit(pose.last().copy(), type, geometry, blockName, uniforms));
    }

    private void submit(AcademyFeatureRenderer.Submit submit) {
        // A recording target returns here, so its submissions never reach the listener or a phase.
        if (sink != null) {
            sink.accept(submit);
            return;
        }
        // Read once, so the null check and the call see the same listener.
        BiConsumer<WorldDraw, AcademyFeatureRenderer.Submit> heard = listener;
        if (heard != null) {
            heard.accept(this, submit);
        }
        phase.submit(submit);
    }
}
