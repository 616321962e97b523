/*
 * Draws and sounds Heaven's Wrath effects from two kinds of server packet. Region state packets
 * create, refresh or close one Region per owner id. Mark packets start glows or add timed pulses,
 * and may play a sound at the target. Every map is tied to the level they arrived in: sameLevel
 * empties them whenever the level object changes, and logout does the same. tick ages regions,
 * pulses and glows and removes finished ones. renderFrame draws region borders, pulse rings and
 * glow rings into one additive quad batch, each part switched by its own display setting.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.HeavenMark;
import io.github.belleto.reacademycraft.network.HeavenRegionState;
import io.github.belleto.reacademycraft.skill.HeavenManifest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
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
 * Heaven's Wrath as seen by players nearby: the border of each live region and the rings, glow and
 * sounds of the marks on its targets, each shown as the local display settings allow.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientHeavenEffects {
    /** Quads per ring. */
    public static final int SEGMENTS = 32;
    /** A live region is resent every 20 ticks; three missed sends mean its end was not heard. */
    static final int REGION_STALE = 60;
    /**
     * Number of ticks a region fades in or out, and the life of a pulse whose packet gives no tick
     * count.
     */
    static final int FADE_TICKS = 10;
    /** Height of the border wall above the region's centre height. */
    static final float WALL = 2.5f;

    /**
     * One per owner id. x, y and z are the centre, and shape selects the size and whether the
     * outline is square or diamond.
     */
    private static final class Region {
        float x, y, z;
        int shape;
        /**
         * Ticks since the last live packet for this region; reset by each resend.
         */
        int since;
        /** 0..FADE_TICKS; rises while live, falls once closed. */
        int fade;
        boolean closed;
    }

    /**
     * The age is a one-element array so it can be advanced in place inside an immutable record.
     */
    private record Pulse(int entityId, int kind, int life, int[] age) {}

    private static final Map<Integer, Region> REGIONS = new HashMap<>();
    private static final List<Pulse> PULSES = new ArrayList<>();
    /** Glow marks: entity id to ticks left. */
    private static final Map<Integer, Integer> GLOWS = new HashMap<>();
    @Nullable
    private static ClientLevel world;

    private ClientHeavenEffects() {}

    /** Entity ids and regions belong to one level, so a level change forgets everything. */
    private static boolean sameLevel() {
        // Returns false both on the tick the level changes and whenever there is no level.
        ClientLevel level = Minecraft.getInstance().level;
        if (level != world) {
            clear();
            world = level;
            return false;
        }
        return level != null;
    }

    private static void clear() {
        REGIONS.clear();
        PULSES.clear();
        GLOWS.clear();
    }

    public static void receive(HeavenRegionState packet) {
        // Called for its clearing side effect only; a packet arriving on the first tick in a new
        // level is still stored.
        sameLevel();
        if (world == null) return;
        // An off packet only marks the region closed, so it fades out instead of vanishing. An
        // owner with no region is ignored.
        if (!packet.on()) {
            Region region = REGIONS.get(packet.ownerId());
            if (region != null) region.closed = true;
            return;
        }
        // An existing region keeps its fade, so a resend does not restart the fade-in.
        Region region = REGIONS.computeIfAbsent(packet.ownerId(), id -> new Region());
        region.x = packet.centerX();
        region.y = packet.centerY();
        region.z = packet.centerZ();
        region.shape = packet.shape();
        // Resetting both lets a resend revive a region that had been closing.
        region.since = 0;
        region.closed = false;
    }

    public static void receive(HeavenMark packet) {
        sameLevel();
        if (world == null) return;
        switch (packet.kind()) {
            case HeavenMark.GLOW -> {
                // A refresh only extends the glow; the sound marks its start.
                if (GLOWS.put(packet.entityId(), Math.max(1, packet.ticks())) == null) {
                    sound(packet.entityId(), SoundEvents.BEACON_POWER_SELECT, 1.4f);
                }
            }
            case HeavenMark.GLOW_END -> GLOWS.remove(packet.entityId());
            case HeavenMark.TELEGRAPH, HeavenMark.LIGHTNING, HeavenMark.STATUS, HeavenMark.MUTATE -> {
                PULSES.add(new Pulse(packet.entityId(), packet.kind(),
                        packet.ticks() > 0 ? packet.ticks() : FADE_TICKS, new int[1]));
                if (packet.kind() == HeavenMark.TELEGRAPH) {
                    sound(packet.entityId(), SoundEvents.AMETHYST_BLOCK_RESONATE, 1.6f);
                } else if (packet.kind() == HeavenMark.STATUS) {
                    sound(packet.entityId(), SoundEvents.AMETHYST_BLOCK_RESONATE, 0.8f);
                }
            }
            default -> {
            }
        }
    }

    private static void sound(int entityId, SoundEvent sound, float pitch) {
        Minecraft mc = Minecraft.getInstance();
        // Respects the heavenSound setting and plays at the entity's current position.
        if (!ClientSettings.getOn("heavenSound") || mc.player == null) return;
        Entity entity = mc.level.getEntity(entityId);
        if (entity != null) {
            mc.level.playSound(mc.player, entity.getX(), entity.getY(), entity.getZ(), sound, SoundSource.PLAYERS,
                    0.7f, pitch);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (!sameLevel() || Minecraft.getInstance().isPaused()) return;
        REGIONS.values().removeIf(r -> {
            // A region with no resend for more than 60 ticks closes itself. Its fade then steps
            // one per tick, so a region closed at fade 10 is removed 10 ticks later.
            if (++r.since > REGION_STALE) r.closed = true;
            r.fade = Mth.clamp(r.fade + (r.closed ? -1 : 1), 0, FADE_TICKS);
            return r.closed && r.fade == 0;
        });
        // A pulse also ends early once its entity is no longer in the level.
        PULSES.removeIf(p -> ++p.age()[0] >= p.life() || world.getEntity(p.entityId()) == null);
        GLOWS.replaceAll((id, left) -> left - 1);
        // Decremented before the check, so a glow given 1 tick is removed on the first tick.
        GLOWS.entrySet().removeIf(e -> e.getValue() <= 0 || world.getEntity(e.getKey()) == null);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
        world = null;
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        // Nothing is registered when there is nothing to draw.
        if (REGIONS.isEmpty() && PULSES.isEmpty() && GLOWS.isEmpty()) return;
        WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientHeavenEffects::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        ClientLevel level = Minecraft.getInstance().level;
        // Skips state kept from an earlier level until the next tick clears it.
        if (level == null || level != world) return;
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Matrix4f pose = frame.getPoseStack().last().pose();
        // Additive blending, no culling and no depth writes, so both faces show and overlapping
        // translucent quads do not hide each other. The finally block restores culling, depth
        // writes and the blend function.
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        try {
            Immediate.Vertices buf = Immediate.begin(PrimitiveTopology.QUADS);
            if (ClientSettings.getOn("heavenBorder")) {
                for (Region r : REGIONS.values()) {
                    // Interpolates the fade toward the next tick: upward while live and downward
                    // once closed. Example: a closing region at fade 4 with partial 0.5 gives 3.5
                    // / 10 = 0.35.
                    border(buf, pose, r, cam, (r.fade + (r.closed ? -partial : partial)) / FADE_TICKS);
                }
            }
            if (ClientSettings.getOn("heavenRings")) {
                for (Pulse p : PULSES) {
                    Entity e = level.getEntity(p.entityId());
                    if (e != null) pulse(buf, pose, p, e.getPosition(partial).subtract(cam), e.getBbWidth(),
                            e.getBbHeight(), Mth.clamp((p.age()[0] + partial) / p.life(), 0, 1));
                }
            }
            // The setting is a percentage; 0 turns the glow rings off.
            float glow = ClientSettings.heavenGlowPercent() / 100f;
            if (glow > 0) {
                // A slow shimmer, so the glow reads as alive rather than as a fixed decal.
                float shimmer = 0.75f + 0.25f * Mth.sin((level.getGameTime() + partial) * 0.3f);
                for (int id : GLOWS.keySet()) {
                    Entity e = level.getEntity(id);
                    if (e == null) continue;
                    Vec3 at = e.getPosition(partial).subtract(cam);
                    float r = e.getBbWidth() * 0.8f;
                    for (int i = 0; i < 3; i++) {
                        // Three rings at 20%, 50% and 80% of the entity's height, with radius 0.8
                        // times its width.
                        ring(buf, pose, at.add(0, e.getBbHeight() * (0.2 + 0.3 * i), 0), r, 0.12f,
                                1f, 0.95f, 0.7f, 0.45f * glow * shimmer);
                    }
                }
            }
            // One end call submits every quad gathered above.
            buf.end();
        } finally {
            Immediate.depthMask(true);
            Immediate.enableCull();
            Immediate.defaultBlendFunc();
        }
    }

    /** The region's edge as a wall fading upwards: a square, or a diamond for shape 5. */
    private static void border(Immediate.Vertices buf, Matrix4f pose, Region r, Vec3 cam, float fade) {
        // Peak alpha 0.35, scaled by the clamped fade; a nearly faded border is skipped.
        float a = 0.35f * Mth.clamp(fade, 0, 1);
        if (a <= 0.003f) return;
        float h = (float) HeavenManifest.Area.half(r.shape);
        // Square corners, or diamond points on the axes. Both are listed in order round the
        // outline, so each quad is one side.
        float[] xs = r.shape == 5 ? new float[] {0, h, 0, -h} : new float[] {-h, h, h, -h};
        float[] zs = r.shape == 5 ? new float[] {-h, 0, h, 0} : new float[] {-h, -h, h, h};
        float x0 = (float) (r.x - cam.x), y0 = (float) (r.y - cam.y), z0 = (float) (r.z - cam.z);
        for (int i = 0; i < 4; i++) {
            int j = (i + 1) % 4;
            // The bottom edge has full alpha and the top edge, WALL higher, has zero alpha, so the
            // wall fades upward.
            buf.addVertex(pose, x0 + xs[i], y0, z0 + zs[i]).setColor(1f, 0.9f, 0.6f, a);
            buf.addVertex(pose, x0 + xs[j], y0, z0 + zs[j]).setColor(1f, 0.9f, 0.6f, a);
            buf.addVertex(pose, x0 + xs[j], y0 + WALL, z0 + zs[j]).setColor(1f, 0.9f, 0.6f, 0f);
            buf.addVertex(pose, x0 + xs[i], y0 + WALL, z0 + zs[i]).setColor(1f, 0.9f, 0.6f, 0f);
        }
    }

    /** One mark's rings at progress t (0..1) around an entity at {@code at} (camera-relative feet). */
    private static void pulse(Immediate.Vertices buf, Matrix4f pose, Pulse p, Vec3 at, float width, float height,
            float t) {
        // A floor of 0.5 keeps rings visible around narrow entities.
        float base = Math.max(0.5f, width);
        switch (p.kind()) {
            // The warning closes in on its target and brightens until the strike.
            case HeavenMark.TELEGRAPH -> ring(buf, pose, at.add(0, 0.05, 0), base * (2.2f - 1.4f * t), 0.1f,
                    1f, 0.75f, 0.3f, 0.3f + 0.6f * t);
            // Grows from 0.6 to 3.6 times the base while its width and alpha fall to zero.
            case HeavenMark.LIGHTNING -> ring(buf, pose, at.add(0, 0.05, 0), base * (0.6f + 3f * t), 0.25f * (1 - t),
                    0.85f, 0.9f, 1f, 1 - t);
            // Drawn at mid-height and widening from 0.8 to 1.6 times the base.
            case HeavenMark.STATUS -> ring(buf, pose, at.add(0, height * 0.5, 0), base * (0.8f + 0.8f * t), 0.08f,
                    0.8f, 0.5f, 1f, 0.8f * (1 - t));
            case HeavenMark.MUTATE -> {
                for (int i = 0; i < 3; i++) {
                    // Three rings a third of a cycle apart that wrap from top to bottom. At t =
                    // 0.5 their rises are 0.5, 0.83 and 0.17.
                    float rise = (t + i / 3f) % 1f;
                    ring(buf, pose, at.add(0, rise * height * 1.2, 0), base * (1.1f - 0.4f * rise), 0.07f,
                            0.5f, 1f, 0.6f, 0.7f * (1 - t) * (1 - rise * 0.5f));
                }
            }
            default -> {
            }
        }
    }

    /**
     * A flat ring of {@link #SEGMENTS} quads between {@code radius} and {@code radius + thickness} around the
     * camera-relative {@code centre}, appended to the caller's open COLOR quad batch.
     */
    static void ring(Immediate.Vertices buf, Matrix4f pose, Vec3 centre, float radius, float thickness,
            float r, float g, float b, float a) {
        // Skips rings that are nearly invisible or have no positive outer radius.
        if (a <= 0.003f || radius + thickness <= 0f) return;
        float cx = (float) centre.x, cy = (float) centre.y, cz = (float) centre.z;
        // Clamping makes a negative radius draw a filled disc out to radius + thickness.
        float inner = Math.max(0f, radius), outer = Math.max(inner, radius + thickness);
        for (int i = 0; i < SEGMENTS; i++) {
            // Each quad spans 1/SEGMENTS of a full turn, between the inner and outer circles.
            float a0 = 2 * Mth.PI * i / SEGMENTS, a1 = 2 * Mth.PI * (i + 1) / SEGMENTS;
            float c0 = Mth.cos(a0), s0 = Mth.sin(a0), c1 = Mth.cos(a1), s1 = Mth.sin(a1);
            buf.addVertex(pose, cx + c0 * inner, cy, cz + s0 * inner).setColor(r, g, b, a);
            buf.addVertex(pose, cx + c0 * outer, cy, cz + s0 * outer).setColor(r, g, b, a);
            buf.addVertex(pose, cx + c1 * outer, cy, cz + s1 * outer).setColor(r, g, b, a);
            buf.addVertex(pose, cx + c1 * inner, cy, cz + s1 * inner).setColor(r, g, b, a);
        }
    }
}
