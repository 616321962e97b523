/*
 * Spawns, ages and draws two client-side visuals: short-lived swirling wind columns ("gusts") and
 * beams from entities whose ray state is on. A gust request traces six directions (three tiers,
 * left and right) from an eye position, clips each against block colliders and adds one Gust per
 * direction to a shared list. The client tick ages that list and drops expired entries, and
 * logging out empties it. Each level render extract bumps a frame counter and queues a pass after
 * particles that draws beams first, then gusts, each rooted at a wing point computed from a pose
 * or taken from DarkWingsLayer.beamRoots. Callers can query or end gusts by token or entity id,
 * and a running count of submitted draws is kept.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.visual.LegacyTornado;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.util.Util;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@EventBusSubscriber(value = Dist.CLIENT, modid = "academy")
public final class ClientDarkEffects {

    /**
     * Gust columns are textured with the same texture as ClientStormWingEffect.
     */
    private static final Identifier WIND = ClientStormWingEffect.TEXTURE;

    /**
     * Each per-tier array is indexed by tier 0..2. TIER_ANGLE is in degrees and feeds the side
     * angle in wingPoint.
     */
    private static final float[] TIER_ANGLE = { -36f, -4f, 27f };
    private static final float[] TIER_SCALE = { 0.9f, 1.0f, 0.76f };
    private static final float[] TIER_Y = { -2f, 1f, 4f };
    /**
     * Base wing length before TIER_SCALE. BEAM_YAW is the angle whose cos and sin split that
     * length into outward and backward parts in wingPoint.
     */
    private static final float BEAM_ROOT = 30f;
    private static final float BEAM_YAW = 6f;

    /**
     * Visible lifetime of a gust in ticks, counted from its tier-delayed start. The tick handler
     * removes a gust once age exceeds GUST_TICKS + tier, so tier 2 entries are kept 14 ticks.
     */
    private static final int GUST_TICKS = 12;

    /**
     * Ticks until a column reaches full length. The ramp is eased in gusts().
     */
    private static final int GROW_TICKS = 5;

    /**
     * Alpha stays at full from t = 0 until FADE_FROM, then falls linearly to zero at GUST_TICKS.
     * For example, t = 10 gives (12 - 10) / 4 = 0.5 of COLUMN_ALPHA, which is 0.3.
     */
    private static final int FADE_FROM = 8;
    /**
     * Angles in degrees. A column leans sideways by COLUMN_SIDE, and tier 0, 1 and 2 tilt by +1, 0
     * and -1 times sin(COLUMN_UP) in columns().
     */
    private static final double COLUMN_SIDE = 18;
    private static final double COLUMN_UP = 12;
    /**
     * Passed straight into each LegacyTornado along with the column height.
     */
    private static final double COLUMN_RING = 0.55;
    private static final double COLUMN_SWAY = 0.8;
    private static final float COLUMN_ALPHA = 0.60f;
    private static final float TIP_FADE = 1f;

    /**
     * In first person, the first 2.5 blocks of a column nearest its root are skipped so the swirl
     * does not fill the screen.
     */
    private static final float FIRST_PERSON_SKIP = 2.5f;

    /**
     * One swirling column from a wing root to a clipped end point. Entity gusts have a null token,
     * and external gusts have entityId -1.
     */
    private static final class Gust {

        final int entityId;
        final int tier;
        final boolean right;
        /**
         * Root captured at spawn. It is used only when no living entity with entityId is found at
         * render time.
         */
        final Vec3 spawnRoot;
        final Vec3 end;
        final double height;
        final LegacyTornado tornado;
        /**
         * Incremented once per unpaused client tick.
         */
        int age;

        @Nullable
        final Object token;

        Gust(int entityId, int tier, boolean right, Vec3 spawnRoot, Vec3 end, Random rng, @Nullable Object token) {
            this.entityId = entityId;
            this.tier = tier;
            this.right = right;
            this.spawnRoot = spawnRoot;
            this.end = end;
            this.token = token;
            // Height is at least 1 block, so the stretch ratio computed in gusts() never divides
            // by zero.
            this.height = Math.max(1.0, spawnRoot.distanceTo(end));
            this.tornado = new LegacyTornado(this.height, COLUMN_RING, 1.0, COLUMN_SWAY, rng);
        }

        /**
         * Tier offsets stagger the start. At age 0 with partial 0.5, tier 0 gives 0.5 and is
         * drawn, while tier 2 gives -1.5 and stays hidden until age 2.
         */
        float time(float partial) {
            return age + partial - this.tier;
        }
    }

    // Where one of the six columns starts: on the player for their own gust, on the caster for someone else's.
    private interface Roots {
        Vec3 at(int tier, boolean right);
    }

    /**
     * Shared by the spawners, the tick and render handlers, the token and id queries, and logout.
     */
    private static final List<Gust> GUST_LIST = new ArrayList<>();
    /**
     * Single generator shared by every LegacyTornado created here.
     */
    private static final Random RANDOM = new Random();

    /**
     * Counts buffer submissions from beams and gusts. drawExternalRays reports its own count
     * instead of adding here.
     */
    private static long drawn;

    // Eye height used to recover the feet position from an eye position.
    private static final double EYE_HEIGHT = 1.62;

    /**
     * Advanced once per ExtractLevelRenderStateEvent and exposed through frame().
     */
    private static long frame;

    private ClientDarkEffects() {}

    // A living entity's own gust.
    static void gust(LivingEntity living, float range) {
        // Wing roots use partial 1, the current pose. The entity is passed as the collision
        // context so clipping follows its collision rules.
        columns(living.level(), living.getId(), living.getEyePosition(), living.getYRot(), living.getXRot(), range,
                living, (tier, right) -> wingPoint(living, tier, right, 1f), null);
    }

    /**
     * Builds the six columns for one eye and view direction. Each direction is clipped against
     * block colliders, ignoring fluids, and its end stops at the first hit or at range.
     */
    private static void columns(Level level, int entityId, Vec3 eye, float yaw, float pitch, float range,
            @Nullable Entity except, Roots roots, @Nullable Object token) {
        float yr = (float) -Math.toRadians(yaw);
        float pr = (float) -Math.toRadians(pitch);
        for (int tier = 0; tier < 3; tier++) {
            for (boolean right : new boolean[] { false, true }) {
                // Local direction before rotation: left is +x and right is -x. For tier 0 left,
                // (0.309, 0.208, 1) normalizes to about (0.29, 0.19, 0.94). It is then pitched and
                // yawed with negated angles so yaw 0 points along +z.
                Vec3 dir = new Vec3((right ? -1 : 1) * Math.sin(Math.toRadians(COLUMN_SIDE)),
                        (1 - tier) * Math.sin(Math.toRadians(COLUMN_UP)), 1.0)
                        .normalize().xRot(pr).yRot(yr);
                Vec3 end = eye.add(dir.scale(range));
                CollisionContext ctx = except != null ? CollisionContext.of(except) : CollisionContext.empty();
                BlockHitResult hit = level.clip(new ClipContext(
                        eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, ctx));
                if (hit.getType() != HitResult.Type.MISS) {
                    end = hit.getLocation();
                }
                // The root is evaluated once here and stored as the fallback spawnRoot.
                GUST_LIST.add(new Gust(entityId, tier, right, roots.at(tier, right), end, RANDOM, token));
            }
        }
    }

    // A swirling jet from a caster we're only watching.
    static void gustExternal(Level level, Vec3 eye, Vec3 aimPoint, Object token) {
        // An aim point on the eye gives no direction, so no columns are added.
        Vec3 d = aimPoint.subtract(eye);
        double length = d.length();
        if (length < 1e-4) {
            return;
        }
        // Yaw and pitch are recovered in the same convention columns() expects. d = (0, 0, 1)
        // gives yaw 0, d = (-1, 0, 0) gives yaw 90, and an upward d gives negative pitch. The
        // clamp keeps asin inside its domain against rounding.
        float yaw = (float) Math.toDegrees(Math.atan2(-d.x, d.z));
        float pitch = (float) -Math.toDegrees(Math.asin(Mth.clamp(d.y / length, -1, 1)));
        Vec3 feet = eye.subtract(0, EYE_HEIGHT, 0);
        // Id -1 means the renderer never looks up an entity, so these columns stay at their spawn
        // roots. The range is the aim distance, and roots use the aim yaw rather than a body yaw.
        columns(level, -1, eye, yaw, pitch, (float) length,
                null, (tier, right) -> wingPoint(feet, yaw, tier, right), token);
    }

    /**
     * Matches by reference identity, not equals.
     */
    static boolean gusting(Object token) {
        for (Gust g : GUST_LIST) {
            if (g.token == token) return true;
        }
        return false;
    }

    /**
     * Removes by reference identity, the same as gusting(Object).
     */
    static void endGusts(Object token) {
        GUST_LIST.removeIf(g -> g.token == token);
    }

    /**
     * Negative ids never match, so external gusts never count as gusting.
     */
    static boolean gusting(int entityId) {
        for (Gust g : GUST_LIST) {
            if (g.entityId == entityId && entityId >= 0) return true;
        }
        return false;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // While paused, ages freeze and gusts neither advance nor expire.
        if (Minecraft.getInstance().isPaused()) return;
        // Age is incremented before the comparison. A tier-0 gust is dropped when age reaches 13.
        GUST_LIST.removeIf(g -> ++g.age > GUST_TICKS + g.tier);
    }

    static long frame() {
        return frame;
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent extract) {
        frame++;
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientDarkEffects::renderFrame);
    }

    private static void renderFrame(WorldFrame event) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        // Beams are drawn before gusts, and both receive the same partial tick and camera
        // position.
        float partial = event.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 camera = event.getCamera().position();
        Immediate.enableDepthTest();
        beams(event, level, partial, camera);
        gusts(event, level, partial, camera);
    }

    /**
     * Interpolates both the position and the body yaw with partial, so roots follow the rendered
     * body rather than the head.
     */
    private static Vec3 wingPoint(LivingEntity person, int tier, boolean right, float partial) {
        return wingPoint(person.getPosition(partial),
                Mth.rotLerp(partial, person.yBodyRotO, person.yBodyRot), tier, right);
    }

    /**
     * Builds the root in sixteenths of a block: mirrored by side, raised per tier, measured down
     * from 24, then scaled by 0.9375 / 16 and turned by body yaw. Tier 1 left comes to about 1.83
     * to the side, 1.29 up and -0.01 back. At yaw 0 that lands at +1.83 on x.
     */
    private static Vec3 wingPoint(Vec3 feet, float yaw, int tier, boolean right) {
        float k = TIER_SCALE[tier];
        float length = BEAM_ROOT * k;
        float side = TIER_ANGLE[tier] * Mth.DEG_TO_RAD;
        float up = BEAM_YAW * Mth.DEG_TO_RAD;
        float hx = right ? -1 : 1;
        float ix = hx * (1.5f + length * Mth.cos(up) * Mth.cos(side));
        float iy = 3 + TIER_Y[tier] + length * Mth.cos(up) * Mth.sin(side);
        float iz = 3 - length * Mth.sin(up);

        double yr = Math.toRadians(180f - yaw);
        double bx = -ix * 0.9375 / 16;
        double by = (24f - iy) * 0.9375 / 16;
        double bz = iz * 0.9375 / 16;

        double cx = Math.cos(yr);
        double cz = Math.sin(yr);
        return feet.add(bx * cx + bz * cz, by, bz * cx - bx * cz);
    }

    /**
     * If start is not at least 0.35 behind the camera plane, it slides back along the beam until
     * it is. For example, a start 1 block ahead on a beam parallel to the look direction moves
     * back 1.35. Beams nearly perpendicular to the look direction (along at most 0.05) are left as
     * they are.
     */
    private static Vec3 behindCamera(Vec3 start, Vec3 aim, Vec3 camera, Vec3 look) {
        double d = start.subtract(camera).dot(look) + 0.35;
        if (d <= 0) return start;
        Vec3 dir = aim.subtract(start).normalize();
        double along = dir.dot(look);
        return along > 0.05 ? start.subtract(dir.scale(d / along)) : start;
    }

    /**
     * End of the look ray: the nearest block hit within range, or the nearest living,
     * non-spectator entity whose box, inflated by 0.3, the ray crosses. The caster itself is
     * excluded, and so is any DarkMatterBeetle whose ownerId equals the caster's UUID.
     */
    private static Vec3 aimed(LivingEntity self, ClientLevel level, float range, float partial) {
        Vec3 eye = self.getEyePosition(partial);
        Vec3 end = eye.add(self.getViewVector(partial).scale(range));
        BlockHitResult block = level.clip(new ClipContext(
                eye, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, self));
        if (block.getType() != HitResult.Type.MISS) {
            end = block.getLocation();
        }
        double best = Double.MAX_VALUE;
        Vec3 result = end;
        // The search box is padded by 1 so entities near the segment are tested. The exact hit
        // comes from the inflated-box clip below.
        for (Entity entity : level.getEntities(self, new AABB(eye, end).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && !(e instanceof DarkMatterBeetle beetle
                        && self.getUUID().equals(beetle.ownerId())))) {
            Optional<Vec3> at = entity.getBoundingBox().inflate(0.3).clip(eye, end);
            if (at.isPresent() && eye.distanceToSqr(at.get()) < best) {
                best = eye.distanceToSqr(at.get());
                result = at.get();
            }
        }
        return result;
    }

    /**
     * All beams for all ray-on entities share one additive, unculled buffer with depth writes off.
     * The buffer is ended only if a quad was added, and cull, depth mask and blend function are
     * restored afterwards.
     */
    private static void beams(WorldFrame event, ClientLevel level, float partial, Vec3 camera) {
        var beaming = ClientDarkWings.ids();
        if (beaming.isEmpty()) return;
        Matrix4f pose = event.getPoseStack().last().pose();

        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        Immediate.Vertices buffer = Immediate.begin(com.mojang.blaze3d.PrimitiveTopology.QUADS);
        boolean any = false;
        for (int id : beaming) {
            ClientDarkWings.State state = ClientDarkWings.state(id);
            if (state == null || !state.rayOn()
                    || !(level.getEntity(id) instanceof LivingEntity who)) continue;
            // The charge ramps over 20 ticks. At rayTicks 9 with partial 0.5, charge is 0.475 and
            // a 0.24-block tapered stub is drawn instead of the full ray.
            float charge = Math.min(1f, (state.rayTicks() + partial) / 20f);
            Vec3 aim = aimed(who, level, state.rayRange(), partial);
            Minecraft mc = Minecraft.getInstance();
            boolean own = who == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson();
            // In first person the wearer's own roots are always computed. Otherwise the snapshot
            // from DarkWingsLayer.beamRoots is preferred.
            Vector3f[] snapped = own ? null : DarkWingsLayer.beamRoots(id);
            // Snapshot roots are taken back through the inverse pose to camera-relative offsets,
            // then added to camera for world coordinates.
            Matrix4f back = snapped == null ? null : new Matrix4f(pose).invert();
            Vec3 look = Vec3.directionFromRotation(event.getCamera().xRot(), event.getCamera().yRot());
            for (int tier = 0; tier < 3; tier++) {
                for (boolean right : new boolean[] { false, true }) {
                    // Slots are ordered tier by tier, left then right: index = tier * 2 + side.
                    Vector3f slot = snapped == null ? null : snapped[tier * 2 + (right ? 1 : 0)];
                    Vec3 start;
                    if (slot != null) {
                        Vector3f at = back.transformPosition(new Vector3f(slot));
                        start = camera.add(at.x, at.y, at.z);
                    } else {
                        start = wingPoint(who, tier, right, partial);
                        if (own) {
                            start = behindCamera(start, aim, camera, look);
                        }
                    }
                    if (charge < 1f) {
                        Vec3 tip = start.add(aim.subtract(start).normalize().scale(0.5 * charge));
                        beam(buffer, pose, camera, start, tip,
                                0.22f * charge, 0.0f, 1f, 1f, 1f, 0.9f * charge);
                    } else {
                        ray(buffer, pose, camera, start, aim, own);
                    }
                    any = true;
                }
            }
        }
        if (any) {
            buffer.end();
            drawn++;
        }
        Immediate.depthMask(true);
        Immediate.enableCull();
        Immediate.defaultBlendFunc();
    }

    /**
     * Each visible gust gets its own pose transform and buffer. Depth mask and cull are restored
     * in the finally block even if drawing throws.
     */
    private static void gusts(WorldFrame event, ClientLevel level, float partial, Vec3 camera) {
        if (GUST_LIST.isEmpty()) return;
        PoseStack pose = event.getPoseStack();
        Matrix4f back = new Matrix4f(pose.last().pose()).invert();
        // Wall-clock seconds drive the swirl animation, so it keeps moving independently of ticks.
        double seconds = Util.getMillis() / 1000.0;
        Minecraft mc = Minecraft.getInstance();

        Immediate.setShader(Immediate.Shader.TEX_COLOR_KEEP);
        Immediate.setShaderTexture(0, WIND);
        Immediate.enableBlend();
        Immediate.defaultBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        try {
            for (Gust gust : GUST_LIST) {
                float t = gust.time(partial);
                if (t <= 0 || t > GUST_TICKS) continue;
                float grow = Math.min(1f, t / GROW_TICKS);
                // Ease-out of the growth ramp. At t = 2.5, the linear value 0.5 becomes 0.75.
                grow = 1f - (1f - grow) * (1f - grow);
                float alpha = COLUMN_ALPHA * (t < FADE_FROM ? 1f : Math.max(0f, (GUST_TICKS - t) / (float) (GUST_TICKS - FADE_FROM)));

                boolean own = false;
                Vec3 spawn = gust.spawnRoot;
                // A live entity's column re-roots every frame and stretches to its fixed end.
                // Otherwise spawnRoot is used.
                if (gust.entityId >= 0 && level.getEntity(gust.entityId) instanceof LivingEntity living) {
                    own = living == mc.getCameraEntity() && mc.options.getCameraType().isFirstPerson();
                    Vector3f[] snapped = own ? null : DarkWingsLayer.beamRoots(gust.entityId);
                    Vector3f slot = snapped == null ? null : snapped[gust.tier * 2 + (gust.right ? 1 : 0)];
                    if (slot != null) {
                        Vector3f at = back.transformPosition(new Vector3f(slot));
                        spawn = camera.add(at.x, at.y, at.z);
                    } else {
                        spawn = wingPoint(living, gust.tier, gust.right, partial);
                    }
                }

                Vec3 axis = gust.end.subtract(spawn);
                double length = axis.length();
                // Columns shorter than 0.3 blocks are skipped, which also keeps the normalization
                // below safe.
                if (length < 0.3) continue;
                axis = axis.scale(1.0 / length);

                // The tornado is built in local units of gust.height and then scaled along y by
                // stretch, so local y times stretch is the world distance along the axis. tipFade
                // is therefore 1 block, and skip is 2.5 blocks in first person.
                float stretch = (float) (length / gust.height);
                double visible = gust.height * grow;
                double tipFade = 1f / stretch;
                double skip = own ? FIRST_PERSON_SKIP / stretch : -1;

                Vec3 at = spawn.subtract(camera);
                pose.pushPose();
                pose.translate(at.x, at.y, at.z);
                // Turns local +y onto the root-to-end axis, so the tornado runs from the root
                // toward the end.
                pose.mulPose(new org.joml.Quaternionf().rotationTo(0, 1, 0,
                        (float) axis.x, (float) axis.y, (float) axis.z));
                pose.scale(1f, stretch, 1f);

                Immediate.Vertices buffer = Immediate.begin(com.mojang.blaze3d.PrimitiveTopology.QUADS);
                Matrix4f m = pose.last().pose();
                boolean any = false;
                for (LegacyTornado.Quad q : gust.tornado.quads(gust.tornado.time(seconds))) {
                    double y = (q.y()[0] + q.y()[1]) / 2;
                    // Quads are culled by their mid height. Those above the grown length, or
                    // inside the first-person skip range, are dropped. skip -1 keeps everything
                    // from the root up.
                    if (y > visible || y < skip) continue;
                    // Alpha tapers to zero over the last block below the growing tip.
                    float a = alpha * (float) Math.min(1, (visible - y) / tipFade);
                    for (int k = 0; k < 4; k++) {
                        buffer.addVertex(m, (float) q.x()[k], (float) q.y()[k], (float) q.z()[k])
                                .setUv((float) q.u()[k], (float) q.v()[k])
                                .setColor(1f, 1f, 1f, a);
                    }
                    any = true;
                }
                if (any) {
                    buffer.end();
                    drawn++;
                }
                pose.popPose();
            }
        } finally {
            Immediate.depthMask(true);
            Immediate.enableCull();
        }
    }

    /**
     * Draws two tapered quads: a white core and a wider, dimmer, blue-tinted halo. Both are
     * thinner and fainter in first person.
     */
    private static void ray(Immediate.Vertices buffer, Matrix4f pose, Vec3 camera,
                            Vec3 from, Vec3 to, boolean firstPerson) {
        float core = firstPerson ? 0.025f : 0.09f;
        float halo = firstPerson ? 0.07f : 0.24f;
        beam(buffer, pose, camera, from, to, core, 0.05f, 1f, 1f, 1f, firstPerson ? 0.8f : 0.95f);
        beam(buffer, pose, camera, from, to, halo, 0.12f, 0.8f, 0.9f, 1f, firstPerson ? 0.25f : 0.35f);
    }


    /**
     * Each array entry is [from, to] and is drawn as a third-person ray into one buffer. The
     * return value is the quad count, two per ray, and an empty list changes no render state.
     */
    static int drawExternalRays(PoseStack pose, Vec3 camera, List<Vec3[]> rays) {
        if (rays.isEmpty()) return 0;
        Matrix4f matrix = pose.last().pose();
        Immediate.enableDepthTest();
        Immediate.setShader(Immediate.Shader.COLOR);
        Immediate.enableBlend();
        Immediate.additiveBlendFunc();
        Immediate.disableCull();
        Immediate.depthMask(false);
        try {
            Immediate.Vertices buffer = Immediate.begin(com.mojang.blaze3d.PrimitiveTopology.QUADS);
            for (Vec3[] ray : rays) {
                ray(buffer, matrix, camera, ray[0], ray[1], false);
            }
            buffer.end();
            return rays.size() * 2;
        } finally {
            Immediate.depthMask(true);
            Immediate.enableCull();
            Immediate.defaultBlendFunc();
        }
    }

    /**
     * Camera-facing quad whose width lies along axis × (start − camera). w0 and w1 are half-widths
     * at the start and end. Nothing is drawn if the segment is too short or the camera lies on its
     * line.
     */
    private static void beam(Immediate.Vertices b, Matrix4f m, Vec3 camera, Vec3 start, Vec3 end,
                             float w0, float w1, float r, float g, float bl, float alpha) {
        Vec3 axis = end.subtract(start);
        if (axis.lengthSqr() < 1e-4) return;
        Vec3 side = axis.cross(start.subtract(camera));
        if (side.lengthSqr() < 1e-6) return;
        side = side.normalize();
        // Vertices are sent relative to the camera, matching the camera-relative pose used by
        // callers.
        Vec3 a = start.subtract(camera);
        Vec3 bb = end.subtract(camera);
        vertex(b, m, a.add(side.scale(w0)), r, g, bl, alpha);
        vertex(b, m, bb.add(side.scale(w1)), r, g, bl, alpha);
        vertex(b, m, bb.subtract(side.scale(w1)), r, g, bl, alpha);
        vertex(b, m, a.subtract(side.scale(w0)), r, g, bl, alpha);
    }

    private static void vertex(Immediate.Vertices b, Matrix4f m, Vec3 p, float r, float g, float bl, float alpha) {
        b.addVertex(m, (float) p.x, (float) p.y, (float) p.z).setColor(r, g, bl, alpha);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Gusts from the old session are discarded.
        GUST_LIST.clear();
    }

    public static long drawn() {
        return drawn;
    }

}
