/*
 * Keeps Dark Matter Beetle shots announced by DarkBeetleShot packets in a map keyed by shot id,
 * advances each one locally every client tick, and draws each live shot after particles as a
 * two-layer ribbon. A packet of kind 0 starts or replaces a shot, and any other kind removes it.
 * The tick expires shots by age or by distance, and logout clears them all. isLocalPlayer is a
 * shared ownership check that the summon effects also use.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.DarkBeetleShot;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * Client rendering of Dark Matter Beetle shots, drawn as ribbons that fade out towards the tail along
 * each shot's flight path.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientDarkBeetles {

    /**
     * Hard lifetime cap in ticks, applied even if a shot never reaches its range.
     */
    private static final int MAX_AGE = 60;

    /** One live shot, advanced locally each tick along {@code direction} at {@code speed}, up to {@code range}. */
    private static final class Shot {
        final Vec3 from;
        final Vec3 direction;
        final float speed;
        final float range;
        int age;

        Shot(DarkBeetleShot packet) {
            from = packet.pos();
            direction = packet.direction();
            speed = packet.speed();
            range = packet.range();
        }

        /**
         * Distance along direction, clamped so the head stops at range; for example speed 2, age 3
         * and partial 0.5 give 7.
         */
        float travelled(float partial) {
            return Math.min(range, (age + partial) * speed);
        }
    }

    /**
     * Insertion order fixes the draw order; a repeated id replaces the earlier shot.
     */
    private static final Map<Integer, Shot> SHOTS = new LinkedHashMap<>();

    private ClientDarkBeetles() {}

    public static void receive(DarkBeetleShot packet) {
        if (packet.kind() == 0) {
            SHOTS.put(packet.shotId(), new Shot(packet));
        } else {
            SHOTS.remove(packet.shotId());
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        // A shot is removed once age passes 60 or age × speed reaches range + speed, one tick
        // after its head is clamped at range; for range 10 and speed 2, the head stops at age 5
        // and the shot is removed at age 6.
        SHOTS.values().removeIf(shot -> ++shot.age > MAX_AGE || shot.age * shot.speed >= shot.range + shot.speed);
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent extract) {
        // Registered on every extraction; renderFrame itself returns early when there are no
        // shots.
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientDarkBeetles::renderFrame);
    }

    private static void renderFrame(WorldFrame event) {
        if (SHOTS.isEmpty()) {
            return;
        }
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = event.getCamera().position();
        Matrix4f pose = event.getPoseStack().last().pose();
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        Immediate.Vertices buf = Immediate.begin(PrimitiveTopology.QUADS);
        for (Shot shot : SHOTS.values()) {
            float at = shot.travelled(partial);
            Vec3 head = shot.from.add(shot.direction.scale(at)).subtract(cam);
            // The tail trails 1.6 travel units behind the head but never starts before the origin,
            // so a ribbon is shorter just after launch.
            Vec3 tail = shot.from.add(shot.direction.scale(Math.max(0f, at - 1.6f))).subtract(cam);
            // Crossing direction with the camera-to-head vector turns the ribbon's width toward
            // the camera; the cross product degenerates when viewing straight along the shot, and
            // such shots are skipped for the frame.
            Vec3 side = shot.direction.cross(head);
            if (side.lengthSqr() < 1.0e-6) {
                continue;
            }
            side = side.normalize();
            // A narrow opaque core and a wider faint fringe, both faded to nothing towards the tail.
            for (float[] layer : new float[][]{ {0.09f, 1f}, {0.26f, 0.35f} }) {
                Vec3 s = side.scale(layer[0]);
                float a = layer[1];
                // The vertex order tail, head, head, tail forms one quad per layer; tail vertices
                // have alpha 0, so the colour fades to nothing behind the head.
                buf.addVertex(pose, (float) (tail.x + s.x), (float) (tail.y + s.y), (float) (tail.z + s.z))
                        .setColor(1f, 1f, 1f, 0f);
                buf.addVertex(pose, (float) (head.x + s.x), (float) (head.y + s.y), (float) (head.z + s.z))
                        .setColor(0.92f, 0.95f, 1f, a);
                buf.addVertex(pose, (float) (head.x - s.x), (float) (head.y - s.y), (float) (head.z - s.z))
                        .setColor(0.92f, 0.95f, 1f, a);
                buf.addVertex(pose, (float) (tail.x - s.x), (float) (tail.y - s.y), (float) (tail.z - s.z))
                        .setColor(1f, 1f, 1f, 0f);
            }
        }
        buf.end();
        Immediate.depthMask(true);
        Immediate.enableCull();
        Immediate.defaultBlendFunc();
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        SHOTS.clear();
    }

    public static boolean isLocalPlayer(@Nullable UUID owner) {
        LocalPlayer player = Minecraft.getInstance().player;
        // False for a null owner or when no local player exists.
        return owner != null && player != null && owner.equals(player.getUUID());
    }
}
