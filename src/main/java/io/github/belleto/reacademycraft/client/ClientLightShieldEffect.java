/*
 * Mirrors server-reported Light Shields per holder entity and draws each one as a translucent disc
 * with a bright rim. receive accepts only states for the current dimension and orders them by
 * token and sequence. It then updates the shield, starts a new one or removes it. The tick counts
 * silence, drops stale shields and turns the shown facing step by step toward the last sent
 * normal. The render pass builds the disc from that shown facing, so a sudden change in the sent
 * normal appears as a smooth turn. Changing level or logging out clears the table.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.LightShieldState;
import io.github.belleto.reacademycraft.skill.LightShieldGeometry;
import io.github.belleto.reacademycraft.skill.LightShieldMode;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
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
 * Draws the Light Shields the server reports ({@link LightShieldState}): a glowing disc before its
 * holder, turning smoothly toward the sent facing. A shield without news for {@link #STALE_TICKS}
 * goes, as does one reported dead.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientLightShieldEffect {
    /** The server resends a still shield every 10 ticks; a longer silence means it is gone. */
    public static final int STALE_TICKS = 40;
    /**
     * Wedges per disc: the rim is split into this many equal arcs of 18 degrees each.
     */
    private static final int SEGMENTS = 20;

    /**
     * token tells one shield's lifetime apart from a later one on the same holder, and sequence
     * orders packets within it. normal is the sent facing and shown is the drawn facing turning
     * toward it. quiet counts ticks since the last accepted packet, and age drives the pulse.
     */
    private static final class Shield {
        final long token;
        int sequence;
        Vec3 normal;
        Vec3 shown;
        float radius;
        LightShieldMode mode;
        int quiet;
        int age;

        Shield(LightShieldState s) {
            token = s.token();
            // The shown facing starts at the sent normal, so a new shield appears already facing
            // the right way; receive fills in the other fields.
            shown = new Vec3(s.nx(), s.ny(), s.nz());
        }
    }

    /** Shields by holder entity id. */
    private static final Map<Integer, Shield> SHIELDS = new HashMap<>();
    @Nullable
    private static ClientLevel world;

    private ClientLightShieldEffect() {
    }

    public static void receive(LightShieldState state) {
        ClientLevel level = follow();
        // States from another dimension are dropped, since their entity ids would point at
        // unrelated entities here.
        if (level == null || !level.dimension().identifier().equals(state.dimension())) return;
        Shield old = SHIELDS.get(state.entityId());
        boolean same = old != null && old.token == state.token();
        // Packets of one shield may arrive out of order; an older one is dropped.
        if (same && state.sequence() <= old.sequence) return;
        if (!state.alive()) {
            // A dead state carrying a different token leaves the current shield in place, so a
            // late death report for an earlier shield cannot remove its successor.
            if (same) SHIELDS.remove(state.entityId());
            return;
        }
        // A new token replaces the entry outright and takes the sent facing as its starting point;
        // the same token keeps shown and age, so the turning and the pulse carry on.
        Shield shield = same ? old : new Shield(state);
        shield.sequence = state.sequence();
        shield.normal = new Vec3(state.nx(), state.ny(), state.nz());
        shield.radius = state.radius();
        shield.mode = state.mode();
        // Resets the silence count that the tick compares with STALE_TICKS.
        shield.quiet = 0;
        SHIELDS.put(state.entityId(), shield);
    }

    /** Entity ids mean nothing in another level, so a level change drops every shield. */
    @Nullable
    private static ClientLevel follow() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != world) {
            SHIELDS.clear();
            world = level;
        }
        return level;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        follow();
        if (Minecraft.getInstance().isPaused()) return;
        // Because of the pre-increment, a shield is dropped on the 41st tick without an accepted
        // packet; this runs before the turn, so dropped shields are not turned.
        SHIELDS.values().removeIf(s -> ++s.quiet > STALE_TICKS);
        for (Shield s : SHIELDS.values()) {
            s.age++;
            // shown moves toward normal once per tick through LightShieldGeometry.turn, which is
            // why the drawn facing lags behind the sent one.
            s.shown = LightShieldGeometry.turn(s.shown, s.normal, LightShieldGeometry.TURN_DEGREES);
        }
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent extract) {
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientLightShieldEffect::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || level != world || SHIELDS.isEmpty()) return;
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Matrix4f pose = frame.getPoseStack().last().pose();
        Immediate.Vertices b = MdDraw.begin();
        for (Map.Entry<Integer, Shield> e : SHIELDS.entrySet()) {
            Entity holder = level.getEntity(e.getKey());
            if (holder == null) continue;
            Shield s = e.getValue();
            Vec3 n = s.shown;
            Vec3 center = LightShieldGeometry.center(holder.getPosition(partial), n);
            // Two axes spanning the disc's plane.
            Vec3 u = n.cross(Math.abs(n.y) > 0.99 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0)).normalize();
            // v is perpendicular to both n and u, completing the pair of axes in the disc's plane.
            Vec3 v = n.cross(u);
            // Manual shields are tinted blue-white; shields in any other mode are yellow-white.
            boolean manual = s.mode == LightShieldMode.MANUAL;
            float r = manual ? 0.7F : 1.0F;
            float g = manual ? 0.9F : 0.95F;
            float bl = manual ? 1.0F : 0.6F;
            // pulse swings between 0.6 and 1.0 with the shield's age, scaling both the fill and
            // the rim alpha.
            float pulse = 0.8F + 0.2F * (float) Math.sin((s.age + partial) * 0.3F);
            for (int i = 0; i < SEGMENTS; i++) {
                Vec3 p = rim(center, u, v, s.radius, i);
                // On the last wedge i + 1 equals SEGMENTS, giving an angle of 2π that closes the
                // ring onto the first point.
                Vec3 q = rim(center, u, v, s.radius, i + 1);
                // Each wedge is a quad with its tip doubled at the centre.
                MdDraw.vertex(b, pose, center.subtract(cam), r, g, bl, 0.25F * pulse);
                MdDraw.vertex(b, pose, p.subtract(cam), r, g, bl, 0.12F * pulse);
                MdDraw.vertex(b, pose, q.subtract(cam), r, g, bl, 0.12F * pulse);
                MdDraw.vertex(b, pose, center.subtract(cam), r, g, bl, 0.25F * pulse);
                // The rim edge is a 0.06-wide ribbon at a much higher alpha than the fill.
                MdDraw.ribbon(b, pose, cam, p, q, 0.06F, r, g, bl, 0.7F * pulse, 0.7F * pulse);
            }
        }
        MdDraw.end(b);
    }

    private static Vec3 rim(Vec3 center, Vec3 u, Vec3 v, float radius, int i) {
        // Example: i = 5 of 20 gives a = π/2, the point one radius along v from the centre.
        double a = Math.PI * 2 * i / SEGMENTS;
        return center.add(u.scale(Math.cos(a) * radius)).add(v.scale(Math.sin(a) * radius));
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SHIELDS.clear();
        world = null;
    }
}
