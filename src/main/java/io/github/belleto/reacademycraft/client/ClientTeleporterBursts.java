/*
 * Keeps and draws short-lived teleporter effects on the client. Trail and burst packets become Fx
 * entries in one static list, oldest first and bounded by MAX. tick ages the entries while
 * unpaused and drops each once its age passes its life; both add and tick empty the list when the
 * client's level changes. renderFrame fades every entry by its age into camera-facing quads. The
 * begin, ribbon, marker and end helpers are package-visible so other teleporter views can draw
 * into the same additive batch: begin must come first, and end must follow to draw and restore
 * state.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.SkillBurst;
import io.github.belleto.reacademycraft.network.SkillTrail;
import io.github.belleto.reacademycraft.skill.FleshRipping;
import io.github.belleto.reacademycraft.skill.ShiftTeleport;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * Teleporter trails and bursts: each packet adds a fading line (from where something left to where it
 * arrived) or a spray of short rays at a point, kept until it has faded. Also the additive ribbon
 * drawing the teleporter aim and flashing previews share.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientTeleporterBursts {
    /**
     * Lifetimes in client ticks: a trail is drawn for 20 ticks and a burst for 12 before tick
     * removes them.
     */
    private static final int TRAIL_LIFE = 20;
    private static final int BURST_LIFE = 12;
    /** A flood of packets keeps only the newest this many. */
    private static final int MAX = 256;
    /** Unit directions of the burst rays: the 6 axes and the 8 corners. */
    private static final Vec3[] RAYS = rays();

    /** A trail ({@code size} 0) or a burst ({@code from == to}). */
    private static final class Fx {
        final Identifier skill;
        final Vec3 from;
        final Vec3 to;
        final float size;
        final int life;
        /**
         * Ticks since the entry was added, counted only while unpaused; rendering adds the partial
         * tick so the fade is smooth.
         */
        int age;

        Fx(Identifier skill, Vec3 from, Vec3 to, float size, int life) {
            this.skill = skill;
            this.from = from;
            this.to = to;
            this.size = size;
            this.life = life;
        }
    }

    /**
     * Oldest first, so removeFirst in add always evicts the oldest entry.
     */
    private static final List<Fx> FX = new ArrayList<>();
    /** Positions only mean something in the level they came from. */
    @Nullable
    private static ClientLevel world;

    private ClientTeleporterBursts() {
    }

    /** Returns the trail, for callers that keep it ({@link #shown}, {@link #remove}). */
    public static Object receive(SkillTrail packet) {
        // The Fx is handed out as a plain Object, so callers can only pass it back to shown or
        // remove. Those match it by identity, since Fx does not override equals.
        return add(new Fx(packet.skill(), packet.from(), packet.to(), 0F, TRAIL_LIFE));
    }

    public static void receive(SkillBurst packet) {
        // A burst starts and ends at the packet position; its size is how far its rays reach.
        add(new Fx(packet.skill(), packet.pos(), packet.pos(), packet.size(), BURST_LIFE));
    }

    private static Fx add(Fx fx) {
        ClientLevel level = Minecraft.getInstance().level;
        // Entries from a previous level are dropped before the new one is added, so positions
        // never cross levels.
        if (level != world) FX.clear();
        world = level;
        // Example: a 257th entry arriving while 256 are held evicts the oldest first, keeping the
        // count at 256.
        if (FX.size() >= MAX) FX.removeFirst();
        FX.add(fx);
        return fx;
    }

    /** Whether the trail or burst is still fading. */
    static boolean shown(@Nullable Object fx) {
        // False once tick or a level change has removed the entry, and false for null, since the
        // list never holds null.
        return FX.contains(fx);
    }

    static void remove(@Nullable Object fx) {
        // Removing an entry that is already gone does nothing.
        FX.remove(fx);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // The list is cleared here too, so leaving a level drops the effects even when no new
        // packet arrives.
        if (mc.level != world) FX.clear();
        // Pre-increment, then compare: an entry lives while age ≤ life, so a trail added at age 0
        // is removed on its 21st unpaused tick.
        if (!mc.isPaused()) FX.removeIf(fx -> ++fx.age > fx.life);
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientTeleporterBursts::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        // Skips the render state changes when nothing is fading.
        if (FX.isEmpty()) return;
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Matrix4f pose = frame.getPoseStack().last().pose();
        Immediate.Vertices b = begin();
        for (Fx fx : FX) {
            // t is the fade fraction, 0 when the entry is added and 1 at the end of its life. It
            // is clamped because the partial tick can push it past 1 on the last tick.
            float t = Math.min(1F, (fx.age + partial) / fx.life);
            float[] c = colour(fx.skill);
            if (fx.size == 0F) {
                // Trails thin and fade with t: the width is 0.12 × (1 − t), and alpha rises from
                // 0.2 × (1 − t) at the departure point to 0.9 × (1 − t) at the arrival. At t = 0.5
                // the band is 0.06 wide, with alpha running from 0.1 to 0.45.
                ribbon(b, pose, cam, fx.from, fx.to, 0.12F * (1F - t), c, 0.2F * (1F - t), 0.9F * (1F - t));
            } else {
                // The rays fly out to the burst's size while they fade.
                for (Vec3 ray : RAYS) {
                    // Each ray runs from size × 0.6t out to size × (0.4 + 0.6t). At t = 0 it spans
                    // from the centre to 0.4 × size; at t = 1, from 0.6 × size to the full size.
                    // Alpha falls from 0.8 × (1 − t) at its inner end to nothing at the tip.
                    Vec3 tip = fx.from.add(ray.scale(fx.size * (0.4F + 0.6F * t)));
                    ribbon(b, pose, cam, fx.from.add(ray.scale(fx.size * 0.6F * t)), tip, 0.06F, c,
                            0.8F * (1F - t), 0F);
                }
            }
        }
        end(b);
    }

    /** Shift trails are amber, flesh ripping is blood red, every other teleport is pale blue. */
    private static float[] colour(Identifier skill) {
        // Returns a fresh array on each call.
        if (ShiftTeleport.ID.equals(skill)) return new float[]{1F, 0.72F, 0.32F};
        if (FleshRipping.ID.equals(skill)) return new float[]{0.85F, 0.08F, 0.08F};
        return new float[]{0.55F, 0.85F, 1F};
    }

    /** Sets the additive, unculled, depth-read state and starts a quad batch. */
    static Immediate.Vertices begin() {
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        // With depth writes off, overlapping translucent bands do not hide each other; end turns
        // depth writes back on.
        Immediate.depthMask(false);
        return Immediate.begin(PrimitiveTopology.QUADS);
    }

    /** Draws the batch and restores the state {@link #begin} changed. */
    static void end(Immediate.Vertices b) {
        b.end();
        Immediate.depthMask(true);
        Immediate.enableCull();
        Immediate.defaultBlendFunc();
    }

    /** A camera-facing band from {@code a} to {@code z}, its alpha running from {@code alphaA} to {@code alphaZ}. */
    static void ribbon(Immediate.Vertices b, Matrix4f pose, Vec3 cam, Vec3 a, Vec3 z, float width, float[] c,
                       float alphaA, float alphaZ) {
        Vec3 ra = a.subtract(cam);
        Vec3 rz = z.subtract(cam);
        // Crossing the band with the view turns it to face the camera; seen end-on it has no side.
        Vec3 side = rz.subtract(ra).cross(ra.add(rz).scale(0.5));
        // Below 1e-8 nothing is drawn rather than normalising a near-zero vector. This happens for
        // a zero-length segment, a band seen end-on, or a midpoint at the camera.
        if (side.lengthSqr() < 1.0e-8) return;
        // side is half the width, so the band spans the full width across its centre line.
        side = side.normalize().scale(width / 2);
        // The corners go a+side, z+side, z−side, a−side, so each end carries its own alpha.
        b.addVertex(pose, (float) (ra.x + side.x), (float) (ra.y + side.y), (float) (ra.z + side.z)).setColor(c[0], c[1], c[2], alphaA);
        b.addVertex(pose, (float) (rz.x + side.x), (float) (rz.y + side.y), (float) (rz.z + side.z)).setColor(c[0], c[1], c[2], alphaZ);
        b.addVertex(pose, (float) (rz.x - side.x), (float) (rz.y - side.y), (float) (rz.z - side.z)).setColor(c[0], c[1], c[2], alphaZ);
        b.addVertex(pose, (float) (ra.x - side.x), (float) (ra.y - side.y), (float) (ra.z - side.z)).setColor(c[0], c[1], c[2], alphaA);
    }

    /** A three-armed cross of {@code size} blocks centred on {@code at}. */
    static void marker(Immediate.Vertices b, Matrix4f pose, Vec3 cam, Vec3 at, float size, float[] c, float alpha) {
        // Each arm is a ribbon of length size along a world axis, 0.05 wide, and all arms share
        // one alpha.
        for (Vec3 axis : new Vec3[]{new Vec3(1, 0, 0), new Vec3(0, 1, 0), new Vec3(0, 0, 1)}) {
            Vec3 half = axis.scale(size / 2);
            ribbon(b, pose, cam, at.subtract(half), at.add(half), 0.05F, c, alpha, alpha);
        }
    }

    private static Vec3[] rays() {
        List<Vec3> out = new ArrayList<>();
        // Of the 27 points in the cube from −1 to 1, a squared length of 1 picks the 6 axis
        // directions and 3 picks the 8 corners. The centre and the 12 edge midpoints (squared
        // length 2) are skipped, giving 14 rays, each normalised to unit length.
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++)
                    if (x * x + y * y + z * z == 1 || x * x + y * y + z * z == 3) out.add(new Vec3(x, y, z).normalize());
        return out.toArray(Vec3[]::new);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Forgetting world as well means the first packet after reconnecting starts a fresh list.
        FX.clear();
        world = null;
    }
}
