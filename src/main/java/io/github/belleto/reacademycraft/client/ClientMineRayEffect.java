/*
 * Draws one glowing ray per Mine Ray user, from just ahead of their eyes to the point the server
 * last reported. receive and move take the network updates and keep a Beam per miner entity id in
 * BEAMS. tick ages each beam, drops beams whose miner is gone, and saves the end point as the
 * previous end. renderFrame blends from that previous end to the newest one by partial tick.
 * follow runs before any map access, so ids from an old level never reach a new one.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.SkillVisualMove;
import io.github.belleto.reacademycraft.skill.MineRay;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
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
 * Draws the running Mine Rays: from each miner's eyes to the point the server last reported, in the
 * colour of its variant, glowing where it bites.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientMineRayEffect {
    /** Core colour per variant (BASIC, EXPERT, LUCK). */
    private static final float[][] COLOURS = {{0.5F, 1.0F, 0.6F}, {0.4F, 0.8F, 1.0F}, {1.0F, 0.85F, 0.4F}};

    /**
     * end is the newest point from the server and previous is the end as of the last tick;
     * rendering blends between the two, and age drives the flicker.
     */
    private static final class Beam {
        final MineRay variant;
        Vec3 end;
        Vec3 previous;
        int age;

        Beam(MineRay variant, Vec3 end) {
            this.variant = variant;
            this.end = end;
            // previous starts equal to end, so a new ray shows no slide in from another point on
            // its first frame.
            this.previous = end;
        }
    }

    /** Rays by miner entity id. */
    private static final Map<Integer, Beam> BEAMS = new HashMap<>();
    /**
     * The level that the ids in BEAMS belong to; follow compares it with the current level by
     * reference.
     */
    @Nullable
    private static ClientLevel world;

    private ClientMineRayEffect() {
    }

    /** Keeps only Mine Ray visuals: on starts a ray, off ends it. */
    public static void receive(SkillVisual visual) {
        // Skills that are not a Mine Ray variant give null and are ignored.
        MineRay variant = variant(visual.skill());
        if (variant == null) return;
        follow();
        // A second "on" for the same miner replaces its beam, which resets age and drops any
        // pending blend.
        if (visual.on()) BEAMS.put(visual.entityId(), new Beam(variant, visual.pos()));
        else BEAMS.remove(visual.entityId());
    }

    /** The ray's new end point. */
    public static void move(SkillVisualMove move) {
        follow();
        Beam beam = BEAMS.get(move.entityId());
        // A move for a miner with no beam, or for a different variant than the running one, is
        // ignored, so a move that arrives before the "on" is lost.
        if (beam == null || !beam.variant.id().equals(move.skill())) return;
        beam.end = move.pos();
    }

    /** Where the miner's ray ends, or null while it has none. */
    @Nullable
    static Vec3 rayEnd(int minerId) {
        Beam beam = BEAMS.get(minerId);
        return beam == null ? null : beam.end;
    }

    @Nullable
    private static MineRay variant(Identifier skill) {
        for (MineRay variant : MineRay.values()) if (variant.id().equals(skill)) return variant;
        return null;
    }

    /** Entity ids mean nothing in another level, so a level change drops every ray. */
    private static void follow() {
        ClientLevel level = Minecraft.getInstance().level;
        // A null level after leaving a world also counts as a change, so the map empties.
        if (level != world) {
            BEAMS.clear();
            world = level;
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        follow();
        // While paused, previous stays where it was, so the blend in renderFrame does not advance.
        if (world == null || Minecraft.getInstance().isPaused()) return;
        // A miner out of sight sends no off any more, so its ray goes with it.
        BEAMS.entrySet().removeIf(e -> world.getEntity(e.getKey()) == null);
        for (Beam beam : BEAMS.values()) {
            beam.age++;
            // After this, the blend between previous and end starts at the current end; a later
            // move moves only end.
            beam.previous = beam.end;
        }
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent extract) {
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientMineRayEffect::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        ClientLevel level = Minecraft.getInstance().level;
        // If the level changed since the last follow, the beams belong to the old level and
        // nothing is drawn until the next follow.
        if (level == null || level != world || BEAMS.isEmpty()) return;
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Matrix4f pose = frame.getPoseStack().last().pose();
        // All beams go into this one vertex batch, which is ended once after the loop.
        Immediate.Vertices b = MdDraw.begin();
        for (Map.Entry<Integer, Beam> e : BEAMS.entrySet()) {
            Entity miner = level.getEntity(e.getKey());
            if (miner == null) continue;
            Beam beam = e.getValue();
            // The variant's ordinal indexes COLOURS, so the order of MineRay values must match its
            // three rows.
            float[] c = COLOURS[beam.variant.ordinal()];
            // The ray leaves a little below and ahead of the eyes, so it shows in first person too.
            Vec3 from = miner.getEyePosition(partial).add(miner.getViewVector(partial).scale(0.4)).add(0, -0.2, 0);
            // Blends from previous to end by partial tick: previous (0,0,0), end (2,0,0) and
            // partial 0.5 give (1,0,0).
            Vec3 to = beam.previous.add(beam.end.subtract(beam.previous).scale(partial));
            // Flicker swings between 0.7 and 1.0 around 0.85.
            float flicker = 0.85F + 0.15F * (float) Math.sin((beam.age + partial) * 1.7F);
            // A thin white core, then a wider ribbon in the variant colour, then a glow at the end
            // point.
            MdDraw.ribbon(b, pose, cam, from, to, 0.08F, 1F, 1F, 1F, 0.9F * flicker, 0.9F * flicker);
            MdDraw.ribbon(b, pose, cam, from, to, 0.3F, c[0], c[1], c[2], 0.3F * flicker, 0.45F * flicker);
            MdDraw.glow(b, pose, cam, to, 0.6F * flicker, c[0], c[1], c[2], 0.6F);
        }
        MdDraw.end(b);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Clears the beams and the level on logout, so nothing is kept for the next connection.
        BEAMS.clear();
        world = null;
    }
}
