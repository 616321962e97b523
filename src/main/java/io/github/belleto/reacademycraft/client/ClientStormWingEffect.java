/*
 * Draws Storm Wing's wings on the client. Each on-visual for the skill creates or updates a Wings
 * entry keyed by the flyer's entity id, and an off-visual drops it; the entries never expire by
 * age. While any entry exists, render queues frame for the after-particles stage. frame looks up
 * each flyer, places four spinning textured quads behind it from its view yaw, and batches them
 * into one additive quad draw before putting depth writes, culling and blending back.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.skill.StormWing;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * Storm Wing's wings: four whirls of wind spinning at each flyer's back, faster and brighter while it
 * thrusts. Entries live in an {@link EmFx} store (so they go with the level and the connection) and
 * are drawn textured in their own pass.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientStormWingEffect {
    /** The wind texture; the dark gust columns use it too. */
    public static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("academy", "textures/effects/storm_wing.png");

    /** Where the four whirls sit: sideways (right +), up, and their size. */
    private static final float[][] WHIRLS = {{0.55F, 0.45F, 1.1F}, {-0.55F, 0.45F, 1.1F}, {0.45F, -0.2F, 0.8F},
            {-0.45F, -0.2F, 0.8F}};

    private static final class Wings extends EmFx.Entry {
        /**
         * Entity id of the flyer, looked up through EmFx.entity on every frame rather than held as
         * a reference.
         */
        final int entity;
        /**
         * Compared with StormWing.THRUST to pick the spin rate and alpha; every on-visual rewrites
         * it.
         */
        int kind;

        Wings(SkillVisual visual) {
            super(EmFx.FOREVER);
            entity = visual.entityId();
        }
    }

    private static final EmFx.Store<Wings> WINGS = new EmFx.Store<>(null, false);

    private ClientStormWingEffect() {
    }

    /** Keeps only Storm Wing visuals: on shows or updates a flyer's wings, off removes them. */
    public static void receive(SkillVisual visual) {
        if (!StormWing.ID.equals(visual.skill())) {
            return;
        }
        if (visual.on()) {
            // computeIfAbsent keeps an existing entry, so an update changes only kind, and the
            // entry's age, and with it the spin angle, carries on without a jump.
            WINGS.entries.computeIfAbsent(visual.entityId(), id -> new Wings(visual)).kind = visual.kind();
        } else {
            WINGS.entries.remove(visual.entityId());
        }
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        // With no wings the pass is not queued at all, so no render state is touched.
        if (!WINGS.entries.isEmpty()) {
            WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientStormWingEffect::frame);
        }
    }

    private static void frame(WorldFrame frame) {
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Matrix4f pose = frame.getPoseStack().last().pose();
        Immediate.setShader(Immediate.Shader.TEX_COLOR_KEEP);
        Immediate.setShaderTexture(0, TEXTURE);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        // With depth writes off, overlapping translucent whirls do not hide one another; with
        // culling off, each quad shows from behind as well.
        Immediate.depthMask(false);
        Immediate.Vertices buf = Immediate.begin(PrimitiveTopology.QUADS);
        for (Wings wings : WINGS.entries.values()) {
            Entity flyer = EmFx.entity(wings.entity);
            // A flyer not loaded on this client is skipped for this frame, but its entry stays, so
            // its wings return once the flyer is loaded.
            if (flyer == null) {
                continue;
            }
            // Example: hovering at age 10 with partial 0.5 gives spin 10.5 × π/2 ≈ 16.5 rad;
            // thrusting doubles that to about 33 rad.
            boolean thrust = wings.kind == StormWing.THRUST;
            // Turns per tick: a quarter hovering, half thrusting.
            double spin = (wings.age + partial) * (thrust ? Math.PI : Math.PI / 2);
            float alpha = thrust ? 0.85F : 0.5F;
            double yaw = Math.toRadians(flyer.getViewYRot(partial));
            // back is the horizontal opposite of the facing direction for this yaw, and right is
            // the facing direction turned a quarter to the flyer's right. At yaw 0, facing +z,
            // back is (0, 0, −1) and right is (−1, 0, 0).
            Vec3 back = new Vec3(Math.sin(yaw), 0, -Math.cos(yaw));
            Vec3 right = new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw));
            // The whirls hang 0.4 blocks behind the flyer's centre, and the camera position is
            // subtracted so the vertices are submitted relative to the camera.
            Vec3 body = EmFx.centre(flyer, partial).add(back.scale(0.4)).subtract(cam);
            for (float[] whirl : WHIRLS) {
                // Each whirl's centre moves sideways along right and straight up by its WHIRLS
                // entry.
                Vec3 centre = body.add(right.scale(whirl[0])).add(0, whirl[1], 0);
                // The whirl faces backwards and turns in its own plane.
                Vec3 u = right.scale(Math.cos(spin)).add(0, Math.sin(spin), 0).scale(whirl[2] / 2);
                // u and v are perpendicular, each half the whirl's size long, and both lie in the
                // right/up plane. The four corners ±u±v therefore form a square of side whirl[2],
                // rotated by spin.
                Vec3 v = right.scale(-Math.sin(spin)).add(0, Math.cos(spin), 0).scale(whirl[2] / 2);
                // The corners go round the square in order, with the texture's four corners mapped
                // to them one to one.
                corner(buf, pose, centre.add(u).add(v), 0F, 0F, alpha);
                corner(buf, pose, centre.subtract(u).add(v), 1F, 0F, alpha);
                corner(buf, pose, centre.subtract(u).subtract(v), 1F, 1F, alpha);
                corner(buf, pose, centre.add(u).subtract(v), 0F, 1F, alpha);
            }
        }
        buf.end();
        // Puts back the depth, cull and blend state changed before the batch.
        Immediate.depthMask(true);
        Immediate.enableCull();
        Immediate.defaultBlendFunc();
    }

    private static void corner(Immediate.Vertices buf, Matrix4f pose, Vec3 at, float u, float v, float alpha) {
        // Every vertex gets the same pale blue-white tint; only alpha differs between hovering and
        // thrusting.
        buf.addVertex(pose, (float) at.x, (float) at.y, (float) at.z).setUv(u, v).setColor(0.85F, 0.95F, 1F, alpha);
    }
}
