package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.renderer.SubmitNodeCollection;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.feature.phase.FeatureRenderPhase;
import net.minecraft.client.renderer.feature.submit.SubmitNode;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;

import org.jspecify.annotations.Nullable;

/** Runs the world geometry queued on a level render state during the level's
 *  {@code SubmitCustomGeometryEvent}, each through a {@link WorldDraw} of its {@link Stage}. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class WorldSubmits {
    private WorldSubmits() {
    }

    /** Where, in the frame, a piece of geometry is emitted. */
    public enum Stage {
        /** With the translucent custom geometry of the late order. */
        BEFORE_TRANSLUCENT_TERRAIN,
        /** After terrain, in the early order. */
        AFTER_TRANSLUCENT_TERRAIN,
        /** After terrain, in the late order. */
        AFTER_PARTICLES
    }

    /** Submits this addon's world geometry during the level submit phase. */
    @FunctionalInterface
    public interface Submit {
        void run(WorldDraw draw, PoseStack pose);
    }

    private static final ContextKey<List<Planned>> KEY =
            new ContextKey<>(Identifier.fromNamespaceAndPath("academy", "world_submits"));

    /** Submit order placed after vanilla's. */
    private static final int AFTER_VANILLA = 1000;
    /** Submit order placed before vanilla's. */
    private static final int BEFORE_VANILLA = -AFTER_VANILLA;

    private record Planned(Stage stage, Submit run) {
    }

    /**
     * Holds the draw of the entry being run. It is set only inside submit's loop and is null at
     * all other times.
     */
    private static @Nullable WorldDraw current;

    /**
     * Callable only from within a queued Submit; anywhere else it throws.
     */
    public static WorldDraw current() {
        if (current == null)
            throw new IllegalStateException("Not submitting");
        return current;
    }

    /** Queue {@code run} at {@link Stage#AFTER_PARTICLES}. */
    public static void add(LevelRenderState state, Submit run) {
        add(state, Stage.AFTER_PARTICLES, run);
    }

    /** Queue {@code run} for this frame at {@code stage}. The list is kept in the level render state. */
    public static void add(LevelRenderState state, Stage stage, Submit run) {
        // The list lives in this frame's render state and is created on the first add. A frame
        // with no adds has no list, and submit returns early.
        List<Planned> list = state.getRenderData(KEY);
        if (list == null) {
            list = new ArrayList<>();
            state.setRenderData(KEY, list);
        }
        list.add(new Planned(stage, run));
    }

    /** Queue {@code render} for an extracted level event (camera plus delta tracker) at {@code stage}. */
    public static void on(ExtractLevelRenderStateEvent event, Stage stage, Consumer<WorldFrame> render) {
        // Camera and delta tracker are captured at extract time, so the later submit sees the
        // values of the frame that queued it.
        var camera = event.getCamera();
        var dt = event.getDeltaTracker();
        add(event.getRenderState(), stage,
                (draw, pose) -> render.accept(new WorldFrame(camera, dt, pose)));
    }

    @SubscribeEvent
    public static void submit(SubmitCustomGeometryEvent event) {
        List<Planned> list = event.getLevelRenderState().getRenderData(KEY);
        if (list == null)
            return;

        SubmitNodeCollector root = event.getSubmitNodeCollector();
        // Orders 1000 and -1000 fall after and before vanilla's. The casts require the collector
        // to return SubmitNodeCollection instances.
        SubmitNodeCollection late = (SubmitNodeCollection) root.order(AFTER_VANILLA);
        SubmitNodeCollection early = (SubmitNodeCollection) root.order(BEFORE_VANILLA);
        // BEFORE_TRANSLUCENT_TERRAIN maps to the late order's translucent custom geometry phase.
        // AFTER_TRANSLUCENT_TERRAIN maps to the early order's afterTerrain, and AFTER_PARTICLES to
        // the late order's afterTerrain.
        FeatureRenderPhase<SubmitNode> beforeTerrain = (FeatureRenderPhase) late.translucentCustomGeometry;
        FeatureRenderPhase<SubmitNode> afterTerrain = (FeatureRenderPhase) early.afterTerrain;
        FeatureRenderPhase<SubmitNode> afterParticles = (FeatureRenderPhase) late.afterTerrain;
        var drawBeforeTerrain = new WorldDraw(beforeTerrain);
        var drawAfterTerrain = new WorldDraw(afterTerrain);
        var drawAfterParticles = new WorldDraw(afterParticles);
        try {
            for (Planned planned : list) {
                // Entries run in queue order. Each sees, through current(), the draw of its own
                // stage.
                current = switch (planned.stage()) {
                    case BEFORE_TRANSLUCENT_TERRAIN -> drawBeforeTerrain;
                    case AFTER_TRANSLUCENT_TERRAIN -> drawAfterTerrain;
                    case AFTER_PARTICLES -> drawAfterParticles;
                };
                // Reset before every entry, not once per frame.
                Immediate.reset();
                planned.run().run(current, event.getPoseStack());
            }
        } finally {
            // Cleared even when a submit throws, so a later current() fails instead of returning a
            // draw from a finished frame.
            current = null;
        }
    }
}
