/*
 * Tracks recalled Dark Matter Beetles as short-lived ghosts and draws additive blue-white rings
 * around beetles that are emerging, that have just appeared, or that the local player is holding.
 * The client tick ages each ghost and drops it at RECALL_TICKS. It clears the shared ghost list
 * whenever the level object changes. Each render-state extraction adds a shrinking copy of each
 * ghost's body and registers renderFrame for the after-particles stage. renderFrame gathers the
 * beetles that qualify and draws all rings in one quad batch. drawExternal replays the summon
 * animation at any given age and returns how much ring geometry it drew.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.PoseStack;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * Client effects for Dark Matter Beetle summoning and recall: emergence, appear and hold rings, plus a
 * brief shrinking ghost of each recalled beetle with its recall rings.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientDarkBeetleSummon {

    /** Base ring radius around a beetle. */
    public static final float RADIUS = 2.6f;
    /**
     * Vertical scale for ring placement; rising rings travel up to 1.5 or 1.6 times this height.
     */
    private static final float HEIGHT = 1.75f;

    /** Appear-ring animation length in ticks. */
    public static final int APPEAR_FLASH = 8;

    /** Ghost lifetime in ticks. */
    public static final int RECALL_TICKS = 14;

    /** Ghost body shrink duration in ticks. */
    public static final int SHRINK_TICKS = 6;

    /**
     * Fixed tint shared by the core and halo layer of every ring.
     */
    private static final float R = 0.93f;
    private static final float G = 0.96f;
    private static final float B = 1.0f;

    /**
     * Snapshot taken at recall: the position at that moment, and whether the beetle was still
     * emerging, in which case only rings are drawn and no body; age counts ticks since recall.
     */
    private static final class Ghost {
        final DarkMatterBeetle beetle;
        final Vec3 at;
        final boolean hidden;
        int age;

        Ghost(DarkMatterBeetle beetle) {
            this.beetle = beetle;
            this.at = beetle.position();
            this.hidden = beetle.emerging();
        }
    }

    /**
     * Appended by recalled, aged and pruned by tick, read by extract and renderFrame, and cleared
     * on a level change or logout.
     */
    private static final List<Ghost> GHOSTS = new java.util.ArrayList<>();
    /**
     * Last level seen, used only for an identity comparison against the current level.
     */
    private static Object world;

    private ClientDarkBeetleSummon() {}

    /**
     * Each call adds its own ghost, so recalling the same beetle twice yields two overlapping
     * ghosts.
     */
    public static void recalled(DarkMatterBeetle beetle) {
        GHOSTS.add(new Ghost(beetle));
    }

    /** Number of active ghosts. */
    public static int ghosts() {
        return GHOSTS.size();
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Any change of level object, including to or from null, discards ghosts that belong to
        // the previous world.
        if (mc.level != world) {
            GHOSTS.clear();
            world = mc.level;
        }
        // While paused, ghosts stop aging, so their animations freeze rather than expire.
        if (mc.isPaused()) {
            return;
        }
        // Pre-increment then compare: a ghost is removed on its 14th tick, so drawn ghosts have
        // ages 0 to 13.
        GHOSTS.removeIf(g -> ++g.age >= RECALL_TICKS);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        GHOSTS.clear();
    }

    @SubscribeEvent
    public static void extract(ExtractLevelRenderStateEvent event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        if (!GHOSTS.isEmpty()) {
            float partial = event.getDeltaTracker().getGameTimeDeltaPartialTick(false);
            EntityRenderDispatcher dispatcher = mc.getEntityRenderDispatcher();
            for (Ghost g : GHOSTS) {
                // Smoothstep shrink over SHRINK_TICKS: at age 3 with partial 0, t = 0.5 and scale
                // = 1 - 0.25 * 2 = 0.5; from age 6 the scale is 0, so the body vanishes well
                // before the rings end.
                float t = Mth.clamp((g.age + partial) / SHRINK_TICKS, 0, 1);
                float scale = 1 - t * t * (3 - 2 * t);
                // Near-zero scales are skipped rather than extracted as an invisible entity.
                if (g.hidden || scale <= 0.02f) {
                    continue;
                }
                // Previous-tick coordinates are overwritten with the recall position before
                // extraction, which interpolates the beetle's position using partial.
                g.beetle.xOld = g.at.x;
                g.beetle.yOld = g.at.y;
                g.beetle.zOld = g.at.z;
                // ghostScale is raised only for this one extraction, and the finally block resets
                // it to 1 even if extraction throws.
                g.beetle.ghostScale = scale;
                try {
                    event.getRenderState().entityRenderStates.add(dispatcher.extractEntity(g.beetle, partial));
                } finally {
                    g.beetle.ghostScale = 1;
                }
            }
        }
        // Registered even with no ghosts, because renderFrame also draws rings for live beetles.
        WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientDarkBeetleSummon::renderFrame);
    }

    private static void renderFrame(WorldFrame event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().position();
        // A positive value means the local player is holding; 1 or more triggers the extra
        // mid-height ring.
        float hold = AbilityControls.beetleHold();

        java.util.List<DarkMatterBeetle> beetles = new java.util.ArrayList<>();
        for (Entity entity : mc.level.entitiesForRendering()) {
            // A beetle qualifies if it is emerging, is within the first APPEAR_FLASH ticks after
            // appearing, or is owned by the local player while hold is positive.
            if (entity instanceof DarkMatterBeetle b
                    && (b.emerging()
                            || (b.appearAge() >= 0 && b.appearAge() < APPEAR_FLASH)
                            || (hold > 0 && ClientDarkBeetles.isLocalPlayer(b.ownerId())))) {
                beetles.add(b);
            }
        }
        // Returning here leaves the render state untouched when there is nothing to draw.
        if (beetles.isEmpty() && GHOSTS.isEmpty()) {
            return;
        }

        Matrix4f pose = event.getPoseStack().last().pose();
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        Immediate.Vertices buf = Immediate.begin(PrimitiveTopology.QUADS);
        for (DarkMatterBeetle b : beetles) {
            // Ring centres are made relative to the camera before being passed to the pose matrix.
            Vec3 pos = b.getPosition(partial).subtract(cam);
            // Emergence and appear rings exclude each other; hold rings are added on top, except
            // while emerging.
            if (b.emerging()) {
                emerge(buf, pose, pos, b, partial);
            } else if (b.appearAge() >= 0 && b.appearAge() < APPEAR_FLASH) {
                int age = b.appearAge();
                appear(buf, pose, pos, age, partial);
            }
            if (hold > 0 && !b.emerging() && ClientDarkBeetles.isLocalPlayer(b.ownerId())) {
                holding(buf, pose, pos, hold);
            }
        }
        for (Ghost g : GHOSTS) {
            // Ghost rings use the recorded recall position, not wherever the beetle entity now is.
            recall(buf, pose, g.at.subtract(cam), g.age, partial);
        }
        buf.end();
        Immediate.depthMask(true);
        Immediate.enableCull();
        Immediate.defaultBlendFunc();
    }

    /** Length of the externally drawn summon animation in ticks. */
    public static final int EXTERNAL_TICKS = 20;

    /**
     * Renders the beetle's summon animation at an arbitrary age: emergence for the first 12 ticks, then
     * the appear rings. Returns a count of the ring geometry drawn, 0 when the age is out of range.
     */
    static int drawExternal(PoseStack pose, Vec3 cam, Vec3 feet, float age) {
        // Ages outside 0 to EXTERNAL_TICKS draw nothing and return 0.
        if (age < 0 || age >= EXTERNAL_TICKS) {
            return 0;
        }
        Matrix4f matrix = pose.last().pose();
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        // The finally block restores depth mask, culling and blend function even if drawing
        // throws.
        try {
            // A one-element array serves as a mutable counter that each ring call adds to.
            int[] drawn = new int[1];
            Immediate.Vertices buf = Immediate.begin(PrimitiveTopology.QUADS);
            Vec3 pos = feet.subtract(cam);
            // Ages 0 to 12 map to emergence, so age 6 gives t = 0.5; from 12 on, the appear rings
            // use the integer and fractional parts as age and partial, so 14.25 gives age 2 and
            // partial 0.25, covering the 8 APPEAR_FLASH ticks up to 20.
            if (age < 12) {
                emerge(buf, matrix, pos, Mth.clamp(age / 12f, 0, 1), drawn);
            } else {
                appear(buf, matrix, pos, (int) (age - 12), age - 12 - (int) (age - 12), drawn);
            }
            buf.end();
            return drawn[0];
        } finally {
            Immediate.depthMask(true);
            Immediate.enableCull();
            Immediate.defaultBlendFunc();
        }
    }

    private static void ring(
            Immediate.Vertices buf, Matrix4f pose, Vec3 c, float radius, float thickness, float a) {
        ring(buf, pose, c, radius, thickness, a, null);
    }

    private static void ring(
            Immediate.Vertices buf,
            Matrix4f pose,
            Vec3 c,
            float radius,
            float thickness,
            float a,
            @Nullable int[] drawn) {
        // Near-transparent rings return before drawing, so they are not counted either.
        if (a <= 0.003f) {
            return;
        }
        // A wider, fainter halo sits just outside the core ring, at 3.5 times its thickness and
        // 22% of its alpha; both alphas are capped at 1.
        ClientHeavenEffects.ring(
                buf, pose, c, radius + thickness, thickness * 3.5f, R, G, B, Math.min(1, a) * 0.22f);
        ClientHeavenEffects.ring(
                buf, pose, c, radius, thickness, R, G, B, Math.min(1, a));
        if (drawn != null) {
            // Adds a fixed 64 for each ring drawn; drawExternal returns this total.
            drawn[0] += 64;
        }
    }

    /** 0..1 emergence progress of a beetle. */
    public static float emergeProgress(DarkMatterBeetle b, float partial) {
        int life = 12;
        // emergeLeft counts down, so age rises toward 12; the upper clamp keeps partial from
        // pushing progress past the next tick: emergeLeft 6 with partial 0.5 gives 6.5/12 ≈ 0.54,
        // capped at 7/12.
        int age = life - b.emergeLeft();
        return Mth.clamp((age + partial) / life, 0, Math.min(1, (age + 1f) / life));
    }

    private static void emerge(
            Immediate.Vertices buf, Matrix4f pose, Vec3 p, DarkMatterBeetle b, float partial) {
        emerge(buf, pose, p, emergeProgress(b, partial), null);
    }

    private static void emerge(Immediate.Vertices buf, Matrix4f pose, Vec3 p, float t, @Nullable int[] drawn) {
        // Alpha ramps in over the first fifth of progress; t = 0.1 gives fade 0.5.
        float fade = Math.min(1, t / 0.2f);
        ring(buf, pose, p.add(0, 0.04, 0), RADIUS, 0.16f, (0.25f + 0.65f * t) * fade, drawn);
        ring(buf, pose, p.add(0, 0.04, 0), RADIUS * 0.62f, 0.07f, (0.15f + 0.5f * t) * fade, drawn);
        // Three rings, a third of a cycle apart, descend from 1.5 × HEIGHT to the ground and wrap
        // around; they narrow from 1.3 to 1.0 × RADIUS and brighten as they fall. At t = 0 their
        // heights are 2.625, 1.75 and 0.875.
        for (int i = 0; i < 3; i++) {
            float rise = (t * 1.5f + i / 3f) % 1;
            float y = (1 - rise) * HEIGHT * 1.5f;
            float rr = RADIUS * (1.3f - 0.3f * rise);
            ring(buf, pose, p.add(0, y, 0), rr, 0.09f, (0.2f + 0.8f * t) * (0.4f + 0.6f * rise) * fade, drawn);
        }
    }

    private static void appear(
            Immediate.Vertices buf, Matrix4f pose, Vec3 p, int age, float partial) {
        appear(buf, pose, p, age, partial, null);
    }

    private static void appear(
            Immediate.Vertices buf,
            Matrix4f pose,
            Vec3 p,
            int age,
            float partial,
            @Nullable int[] drawn) {
        // The ground ring widens to 1.7 × RADIUS and thins from 0.25 to 0.05 as it fades; a second
        // ring climbs to 1.6 × HEIGHT while fading from 0.8.
        float t = Mth.clamp((age + partial) / APPEAR_FLASH, 0, 1);
        ring(buf, pose, p.add(0, 0.04, 0), RADIUS * (1 + 0.7f * t), 0.05f + 0.2f * (1 - t), 1 - t, drawn);
        ring(buf, pose, p.add(0, t * HEIGHT * 1.6f, 0), RADIUS * 0.9f, 0.1f, (1 - t) * 0.8f, drawn);
    }

    /** Recall rings at a ghost's recorded position. */
    private static void recall(
            Immediate.Vertices buf, Matrix4f pose, Vec3 p, int age, float partial) {
        float t = Mth.clamp((age + partial) / RECALL_TICKS, 0, 1);
        // The ground ring shrinks to 0.6 × RADIUS as it fades out over the ghost's lifetime.
        ring(buf, pose, p.add(0, 0.04, 0), RADIUS * (1 - 0.4f * t), 0.16f, 1 - t);
        for (int i = 0; i < 3; i++) {
            // Ring starts are staggered by 0.15 of scaled progress; the last ring starts rising at
            // t ≈ 0.21 and reaches the top at t ≈ 0.93, widening from 0.8 to 1.3 × RADIUS and
            // fading to nothing.
            float rise = Mth.clamp(t * 1.4f - i * 0.15f, 0, 1);
            float y = rise * HEIGHT * 1.6f;
            float rr = RADIUS * (0.8f + 0.5f * rise);
            ring(buf, pose, p.add(0, y, 0), rr, 0.09f, (1 - rise) * (1 - 0.5f * t));
        }
    }

    private static void holding(
            Immediate.Vertices buf, Matrix4f pose, Vec3 p, float hold) {
        // As hold grows from 0 to 1, the ground ring contracts from 1.35 to 1.0 × RADIUS, thickens
        // and brightens; at hold 0.5 its radius is 1.175 × 2.6 ≈ 3.06.
        ring(buf, pose, p.add(0, 0.04, 0), RADIUS * (1.35f - 0.35f * hold), 0.06f + 0.06f * hold, 0.15f + 0.6f * hold);
        if (hold >= 1) {
            ring(buf, pose, p.add(0, HEIGHT * 0.5, 0), RADIUS, 0.1f, 0.8f);
        }
    }
}
