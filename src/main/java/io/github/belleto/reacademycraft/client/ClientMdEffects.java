/*
 * Holds Meltdowner orbs and ray animations on the client and draws them in a world pass that runs
 * before particles. Orb packets and calls from other code fill ORBS: packets under their session,
 * other code under decreasing negative keys. A ray packet retires its session's orb and queues a
 * Ray with a legacy animation profile. The client tick ages orbs, advances animations and
 * sub-arcs, and drops whatever has finished. renderFrame draws rays through LegacyMdRenderer on
 * the pose stack and orbs as glows in one MdDraw batch; drawExternalSubrays, drawSubArcs and
 * railgunArcs are also called by ClientExternalBeams.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldDraw;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.MdBallEffect;
import io.github.belleto.reacademycraft.network.MdRayEffect;
import io.github.belleto.reacademycraft.visual.LegacyChargingArcPose;
import io.github.belleto.reacademycraft.visual.LegacyMdRayAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client side of the Meltdowner orbs ({@link MdBallEffect}) and rays ({@link MdRayEffect}): orbs glow
 * beside their caster until their life ends or their ray fires; rays play the legacy ray animation.
 * Also the ray pieces {@link ClientExternalBeams} draws through: the railgun's sub-arcs and the
 * barrage's scattered sub-rays.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientMdEffects {
    /** The stage of the ray pass; it runs before AFTER_PARTICLES. */
    static final WorldSubmits.Stage STAGE = WorldSubmits.Stage.AFTER_TRANSLUCENT_TERRAIN;

    private static final class Orb {
        final int entityId;
        /** Null for an orb shown for other code without an entity: it stands at its offset. */
        @Nullable
        final UUID player;
        Vec3 offset;
        /**
         * Lifetime in ticks; orbs shown for other code get Integer.MAX_VALUE, so the tick in
         * practice never expires them and only endOrb removes them.
         */
        final int life;
        int age;

        Orb(MdBallEffect p) {
            this(p.entityId(), p.player(), new Vec3(p.offsetX(), p.offsetY(), p.offsetZ()), p.lifeTicks());
        }

        Orb(int entityId, @Nullable UUID player, Vec3 offset, int life) {
            this.entityId = entityId;
            this.player = player;
            this.offset = offset;
            this.life = life;
        }
    }

    private static final class Ray {
        final MdRayEffect effect;
        final LegacyMdRayAnimation animation;
        /**
         * Each ray owns its own random source, so its scatter, its arcs and its animation ticks
         * all draw from one stream per ray.
         */
        final RandomSource random = RandomSource.create();
        final float[][] scatter;
        final List<SubArc> arcs;

        Ray(MdRayEffect effect, LegacyMdRayAnimation.Profile profile) {
            this.effect = effect;
            // The distance at send time sizes the animation, which is also given MAX_LENGTH.
            double length = effect.to().distanceTo(effect.from());
            this.animation = new LegacyMdRayAnimation(profile, length, MdRayEffect.MAX_LENGTH);
            // Only barrage scatter rays get rows; the empty array for other styles makes drawRay
            // draw a single beam instead.
            this.scatter = effect.style() == BeamStyle.BARRAGE_SCATTER ? scatter(random) : new float[0][];
            // Only railgun rays get sub-arcs; the list is mutable so the tick can thin it out.
            this.arcs = effect.style() == BeamStyle.RAILGUN ? railgunArcs(length, random) : new ArrayList<>();
        }
    }

    /** Orbs by session; those shown for other code under negative keys, clear of the sessions. */
    private static final Map<Long, Orb> ORBS = new HashMap<>();
    /**
     * Decremented before use, so orbs shown for other code take keys -1, -2 and so on and always
     * stay below zero.
     */
    private static long externalOrbs;
    private static final List<Ray> RAYS = new ArrayList<>();
    @Nullable
    private static ClientLevel world;

    private ClientMdEffects() {
    }

    public static void receive(MdBallEffect packet) {
        // A later packet for the same session replaces the orb and so restarts its age.
        if (here(packet.dimension())) ORBS.put(packet.session(), new Orb(packet));
    }

    /** A ray; its session's orb, having fired, goes out. */
    public static void receive(MdRayEffect packet) {
        if (!here(packet.dimension())) return;
        // A session of 0 or below removes nothing, so a ray never ends an orb shown for other
        // code.
        if (packet.session() > 0) ORBS.remove(packet.session());
        LegacyMdRayAnimation.Profile profile = profile(packet.style());
        // DARK_MATTER_RAY maps to no profile, so rays of that style are not shown here.
        if (profile != null) RAYS.add(new Ray(packet, profile));
    }

    /** An orb shown for other code until {@link #endOrb}: beside the entity, or at {@code offset} without one. */
    static Object orb(int entityId, @Nullable UUID player, Vec3 offset) {
        // follow runs first so that a pending level change clears ORBS before this orb is added,
        // not right after it.
        follow();
        Orb orb = new Orb(entityId, player, offset, Integer.MAX_VALUE);
        ORBS.put(--externalOrbs, orb);
        return orb;
    }

    static void moveOrb(Object orb, Vec3 offset) {
        // Any other object is ignored; the new offset is read on the next frame.
        if (orb instanceof Orb o) o.offset = offset;
    }

    static void endOrb(Object orb) {
        // Orb does not override equals, so this removes the very handle that orb returned; an
        // unknown handle changes nothing.
        ORBS.values().remove(orb);
    }

    /** Whether a packet of this dimension is for the current level. */
    private static boolean here(Identifier dimension) {
        ClientLevel level = follow();
        return level != null && level.dimension().identifier().equals(dimension);
    }

    /** Entity ids mean nothing in another level, so a level change drops all state. */
    @Nullable
    private static ClientLevel follow() {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != world) {
            ORBS.clear();
            RAYS.clear();
            world = level;
        }
        return level;
    }

    @Nullable
    private static LegacyMdRayAnimation.Profile profile(BeamStyle style) {
        return switch (style) {
            case MELTDOWNER_BEAM -> LegacyMdRayAnimation.Profile.MELTDOWNER;
            case RAILGUN -> LegacyMdRayAnimation.Profile.RAILGUN;
            case MELTDOWNER_RAY_SMALL -> LegacyMdRayAnimation.Profile.SMALL;
            case BARRAGE_AIM -> LegacyMdRayAnimation.Profile.BARRAGE_PRE;
            case BARRAGE_SCATTER -> LegacyMdRayAnimation.Profile.BARRAGE;
            case DARK_MATTER_RAY -> null;
        };
    }

    /** The barrage fan: 25 to 29 rows of a yaw in ±mid and a pitch in ±mid/2, mid in [50, 60). */
    private static float[][] scatter(RandomSource random) {
        // Example: mid 55 gives yaws in [-55, 55) and pitches in [-27.5, 27.5).
        float mid = 50.0F + random.nextFloat() * 10.0F;
        float[][] rows = new float[25 + random.nextInt(5)][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new float[] {-mid + random.nextFloat() * 2 * mid, -mid / 2 + random.nextFloat() * mid};
        }
        return rows;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        follow();
        if (Minecraft.getInstance().isPaused()) return;
        // Because of the pre-increment, an orb with life 20 is drawn up to age 20 and removed on
        // the tick that takes it to 21.
        ORBS.values().removeIf(orb -> ++orb.age > orb.life);
        for (Ray ray : RAYS) {
            ray.animation.tick(ray.random);
            // Railgun sub-arcs flicker for the first 30 animation ticks, as on external beams.
            if (ray.animation.elapsedTicks() >= 30) ray.arcs.clear();
            // Surviving arcs are reshaped or marked dead on each tick, and arcs marked dead are
            // removed in the same tick.
            for (SubArc arc : ray.arcs) arc.tick(ray.random);
            ray.arcs.removeIf(arc -> arc.dead);
        }
        // A ray is dropped once its animation snapshot reports finished after the tick.
        RAYS.removeIf(ray -> ray.animation.snapshot().finished());
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent extract) {
        WorldSubmits.on(extract, STAGE, ClientMdEffects::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        Minecraft mc = Minecraft.getInstance();
        // Empty tables skip the frame, and level != world avoids drawing against a level that
        // follow has not caught up with yet.
        if (mc.level == null || mc.level != world || ORBS.isEmpty() && RAYS.isEmpty()) return;
        Vec3 cam = frame.getCamera().position();
        PoseStack pose = frame.getPoseStack();
        // Rays draw into WorldSubmits.current(), the submit in progress, before the orb batch
        // opens.
        for (Ray ray : RAYS) drawRay(WorldSubmits.current(), pose, ray, cam);
        if (ORBS.isEmpty()) return;
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Matrix4f matrix = pose.last().pose();
        Immediate.Vertices b = MdDraw.begin();
        for (Orb orb : ORBS.values()) {
            // An orb without a player never looks up an entity, and its offset is used as a world
            // position.
            Entity owner = orb.player == null ? null : mc.level.getEntity(orb.entityId);
            // The UUID must match, so an entity id reused by another entity carries no orb.
            if (orb.player != null && (owner == null || !owner.getUUID().equals(orb.player))) continue;
            // With an owner, the offset is taken relative to its interpolated position.
            Vec3 at = owner == null ? orb.offset : owner.getPosition(partial).add(orb.offset);
            // pulse ranges from 0.7 to 1.0; both the outer green glow and the near-white core
            // scale with it.
            float pulse = 0.85F + 0.15F * (float) Math.sin((orb.age + partial) * 0.6F);
            MdDraw.glow(b, matrix, cam, at, 0.5F * pulse, 0.55F, 1.0F, 0.6F, 0.35F);
            MdDraw.glow(b, matrix, cam, at, 0.22F * pulse, 0.9F, 1.0F, 0.9F, 0.9F);
        }
        MdDraw.end(b);
    }

    /** One ray as {@link ClientExternalBeams} draws a beam, from its sent start. */
    private static void drawRay(WorldDraw draw, PoseStack pose, Ray ray, Vec3 cam) {
        Vec3 origin = ray.effect.from();
        Vec3 d = ray.effect.to().subtract(origin);
        // The yaw, pitch and length of the from-to vector, in the form the legacy pose uses.
        var oriented = LegacyChargingArcPose.rayOrientation(d.x, d.y, d.z);
        var sample = ray.animation.snapshot();
        // The animated length is capped at the real distance, so the beam never overshoots the
        // sent end point.
        sample = new LegacyMdRayAnimation.Snapshot(Math.min(sample.length(), oriented.length()),
                sample.width(), sample.alpha(), sample.glow(), sample.finished());
        LegacyMdRayAnimation.Profile profile = ray.animation.profile();
        Vec3 rel = origin.subtract(cam);
        pose.pushPose();
        try {
            // Everything after this is drawn relative to the ray's origin, measured from the
            // camera.
            pose.translate(rel.x, rel.y, rel.z);
            if (ray.scatter.length > 0) {
                drawExternalSubrays(draw, pose, sample, profile, oriented.yawDegrees(), oriented.pitchDegrees(),
                        ray.scatter, rel);
                // Returning inside the try still pops the pose through the finally block.
                return;
            }
            Vec3 dir = d.normalize();
            // side is perpendicular to both the ray and the line from the camera to the origin, so
            // the glow faces the viewer; when the camera lies on the ray's line the cross product
            // vanishes and the glow is skipped.
            Vec3 side = dir.cross(rel);
            if (side.lengthSqr() > 1e-6) {
                side = side.normalize();
                LegacyMdRenderer.drawBeamGlow(draw, pose, sample, profile,
                        new Vector3f((float) dir.x, (float) dir.y, (float) dir.z),
                        new Vector3f((float) side.x, (float) side.y, (float) side.z));
            }
            // Turns the pose so its +X runs along the ray, the frame in which the beam and the
            // sub-arcs are drawn.
            pose.mulPose(Axis.YP.rotationDegrees(-(oriented.yawDegrees() + 90)));
            pose.mulPose(Axis.ZP.rotationDegrees(-oriented.pitchDegrees()));
            LegacyMdRenderer.drawBeam(draw, pose, sample, profile, MdRayEffect.MAX_LENGTH);
            drawSubArcs(draw, pose, ray.arcs);
        } finally {
            pose.popPose();
        }
    }

    /**
     * The barrage's sub-rays, one per scatter row turned from the ray by the row's yaw and pitch, each
     * a glow and a beam. The pose stands at the ray's origin; returns the quads drawn.
     */
    static int drawExternalSubrays(WorldDraw draw, PoseStack pose, LegacyMdRayAnimation.Snapshot sample,
                                   LegacyMdRayAnimation.Profile profile, float yawDeg, float pitchDeg,
                                   float[][] scatter, Vec3 originMinusCam) {
        int quads = 0;
        for (float[] row : scatter) {
            float yaw = yawDeg + row[0];
            float pitch = pitchDeg + row[1];
            // The same turns as the beam pose below, applied to the beam's own +X axis.
            Vector3f dir = new Quaternionf().rotationY((float) Math.toRadians(-(yaw + 90)))
                    .rotateZ((float) Math.toRadians(-pitch)).transform(new Vector3f(1, 0, 0));
            // Each sub-ray gets its own side vector against the camera, so every glow faces the
            // viewer.
            Vec3 side = new Vec3(dir.x, dir.y, dir.z).cross(originMinusCam);
            if (side.lengthSqr() > 1e-6) {
                side = side.normalize();
                quads += LegacyMdRenderer.drawBeamGlow(draw, pose, sample, profile, dir,
                        new Vector3f((float) side.x, (float) side.y, (float) side.z));
            }
            // Each row's turns are pushed and popped, so the next row starts again from the origin
            // frame.
            pose.pushPose();
            pose.mulPose(Axis.YP.rotationDegrees(-(yaw + 90)));
            pose.mulPose(Axis.ZP.rotationDegrees(-pitch));
            quads += LegacyMdRenderer.drawBeam(draw, pose, sample, profile, MdRayEffect.MAX_LENGTH);
            pose.popPose();
        }
        return quads;
    }

    /** A short jagged arc leaping off the ray, redrawn every tick until its life is spent. */
    static final class SubArc {
        /** Where along the ray (+X of the ray frame) it starts, how far out it reaches, and its turn. */
        final float x;
        final float reach;
        final float angle;
        final int life;
        final float[][] points = new float[6][3];
        int age;
        boolean dead;

        SubArc(double x, RandomSource r) {
            this.x = (float) x;
            // reach lies between 0.3 and 0.9 blocks, angle is any turn around the ray, and life
            // lies between 4 and 11 ticks.
            this.reach = 0.3F + r.nextFloat() * 0.6F;
            this.angle = r.nextFloat() * (float) (Math.PI * 2);
            this.life = 4 + r.nextInt(8);
            shape(r);
        }

        /** A fresh jag along the same path. */
        private void shape(RandomSource r) {
            for (int i = 0; i < points.length; i++) {
                // t runs from 0 to 1 across the six points; the first point gets no jitter, so
                // every arc starts on the ray at x.
                float t = i / (float) (points.length - 1);
                float out = reach * t;
                float jitter = i == 0 ? 0F : 0.12F;
                // Arcs lean forward along the ray by 0.8 of their reach while spreading out in the
                // direction given by angle.
                points[i][0] = x + t * reach * 0.8F + (r.nextFloat() - 0.5F) * jitter;
                points[i][1] = out * (float) Math.cos(angle) + (r.nextFloat() - 0.5F) * jitter;
                points[i][2] = out * (float) Math.sin(angle) + (r.nextFloat() - 0.5F) * jitter;
            }
        }

        void tick(RandomSource r) {
            // Because of the pre-increment, life 4 gives three reshapes before the arc dies on the
            // fourth tick.
            if (++age >= life) dead = true;
            else shape(r);
        }
    }

    /** The flickering arcs around a railgun ray's far end; the list is the caller's to thin out. */
    static List<SubArc> railgunArcs(double length, RandomSource r) {
        List<SubArc> arcs = new ArrayList<>();
        // Four to seven arcs, each starting between 70% and 100% of the ray's length.
        for (int i = 4 + r.nextInt(4); i > 0; i--) arcs.add(new SubArc(length * (0.7 + 0.3 * r.nextDouble()), r));
        return arcs;
    }

    /**
     * The arcs in the ray frame the pose already holds (+X along the ray); returns the quads drawn.
     * Immediate draws into the submit in progress, which is {@code draw}.
     */
    static int drawSubArcs(WorldDraw draw, PoseStack pose, List<SubArc> arcs) {
        if (arcs.isEmpty()) return 0;
        Matrix4f m = pose.last().pose();
        int quads = 0;
        Immediate.Vertices b = MdDraw.begin();
        for (SubArc arc : arcs) {
            // Alpha fades linearly with age: age 2 of life 8 gives 0.75.
            float a = 1F - arc.age / (float) arc.life;
            for (int i = 1; i < arc.points.length; i++) {
                float[] p = arc.points[i - 1];
                float[] q = arc.points[i];
                // Two crossed strips, so the segment shows from any side.
                for (int axis = 1; axis <= 2; axis++) {
                    // Half-width of each strip, offset along the ray frame's Y for the first strip
                    // and Z for the second.
                    float w = 0.02F;
                    float dy = axis == 1 ? w : 0F;
                    float dz = axis == 2 ? w : 0F;
                    b.addVertex(m, p[0], p[1] + dy, p[2] + dz).setColor(0.75F, 0.85F, 1F, a);
                    b.addVertex(m, q[0], q[1] + dy, q[2] + dz).setColor(0.75F, 0.85F, 1F, a);
                    b.addVertex(m, q[0], q[1] - dy, q[2] - dz).setColor(0.75F, 0.85F, 1F, a);
                    b.addVertex(m, p[0], p[1] - dy, p[2] - dz).setColor(0.75F, 0.85F, 1F, a);
                    quads++;
                }
            }
        }
        // All arcs share one batch, flushed into the submit in progress before the quad count is
        // returned.
        MdDraw.end(b);
        return quads;
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ORBS.clear();
        RAYS.clear();
        world = null;
    }
}
