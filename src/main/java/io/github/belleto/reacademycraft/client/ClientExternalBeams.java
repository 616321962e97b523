/*
 * Keeps the beam effects that other mods request through the external presentation API on the
 * client, and ties them all to one ClientLevel. beam() validates a request on the main thread and
 * hands it to the shared book, which builds a Beam with its animation, orientation, scatter table
 * and sub-arcs. Each post client tick advances the book, ages and animates beams, spawns particles
 * for small rays, then retires finished ones. During render extraction, renderFrame zeroes the
 * per-frame counters and draws animated beams, while renderDark only adds to those counters. A
 * level change, logout, resource reload or screen overlay cancels every beam.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.math.Axis;

import io.github.belleto.reacademycraft.api.client.BeamRequest;
import io.github.belleto.reacademycraft.api.client.BeamResult;
import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.client.ExternalPresentation;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.visual.ExternalBeamBook;
import io.github.belleto.reacademycraft.visual.ExternalBeamRules;
import io.github.belleto.reacademycraft.visual.LegacyChargingArcPose;
import io.github.belleto.reacademycraft.visual.LegacyMdRayAnimation;
import io.github.belleto.reacademycraft.world.AcademyParticles;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;

import org.joml.Vector3f;

/** 客户端外部光束:按规则校验后入书、逐 tick 推进并提交渲染。 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientExternalBeams {
    private ClientExternalBeams() {}

    /** 射线最大长度。 */
    public static final double MAX_LENGTH = 96.0;
    /** 每个 owner 外部光束配额的默认值与夹值上下限。 */
    public static final int DEFAULT_LIMIT = 32;

    public static final int MIN_LIMIT = 1;
    public static final int MAX_LIMIT = 256;
    /** 无动画的光束(黑暗射线)存活的 tick 数。 */
    public static final int DARK_RAY_TICKS = 10;

    /** 一条外部光束的执行态。 */
    private static final class Beam {
        /**
         * Kept for the beam's whole life: tick, render and the lookups re-read its endpoints,
         * style and owner from it instead of caching them.
         */
        final BeamRequest request;
        /** 原版射线动画;DARK_MATTER_RAY 为 null。 */
        @Nullable final LegacyMdRayAnimation animation;
        /** 从起点到终点的射线朝向。 */
        final LegacyChargingArcPose.Orientation orientation;
        /** 该光束自用的随机源。 */
        final RandomSource random = RandomSource.create();
        /**
         * Stays empty for every style except BARRAGE_SCATTER, and renderFrame uses a non-empty
         * table to pick the subray path over the glow-plus-beam path.
         */
        final float[][] scatter;
        /** RAILGUN 的末端次弧;其他形为空。 */
        final List<ClientMdEffects.SubArc> arcs;
        /** 已经过的 tick 数;无动画形据此判定寿命。 */
        int age;

        /**
         * Only small rays spawn MD particles in tick().
         */
        boolean small() { return request.style() == BeamStyle.MELTDOWNER_RAY_SMALL; }

        boolean dark() { return request.style() == BeamStyle.DARK_MATTER_RAY; }

        /** 动画形看动画快照,无动画形到龄即结束。 */
        boolean finished() {
            // age starts at 0 and tick() increments it before retire(), so a dark ray is retired
            // on its tenth unpaused tick.
            if (animation == null) {
                return age >= DARK_RAY_TICKS;
            }
            return animation.snapshot().finished();
        }

        /** 起点是否跟随施法者手部位置。 */
        boolean handFixed() {
            // A switch expression over the enum with no default must cover every style, so a new
            // BeamStyle must be classified here before the code compiles.
            return switch (request.style()) {
                case MELTDOWNER_BEAM, RAILGUN, BARRAGE_AIM -> true;
                case MELTDOWNER_RAY_SMALL, BARRAGE_SCATTER, DARK_MATTER_RAY -> false;
            };
        }

        /** 该形对应的动画参数;DARK_MATTER_RAY 无。 */
        @Nullable
        static LegacyMdRayAnimation.Profile profile(BeamStyle style) {
            // The null for DARK_MATTER_RAY is what leaves animation null in the constructor, which
            // makes that style age-limited and drawn only by renderDark.
            return switch (style) {
                case MELTDOWNER_BEAM -> LegacyMdRayAnimation.Profile.MELTDOWNER;
                case RAILGUN -> LegacyMdRayAnimation.Profile.RAILGUN;
                case MELTDOWNER_RAY_SMALL -> LegacyMdRayAnimation.Profile.SMALL;
                case BARRAGE_AIM -> LegacyMdRayAnimation.Profile.BARRAGE_PRE;
                case BARRAGE_SCATTER -> LegacyMdRayAnimation.Profile.BARRAGE;
                case DARK_MATTER_RAY -> null;
            };
        }

        /**
         * All derived state comes from the vector from from to to; the animation gets that length
         * together with MAX_LENGTH as its cap.
         */
        Beam(BeamRequest request) {
            this.request = request;
            Vec3 d = request.to().subtract(request.from());
            this.orientation = LegacyChargingArcPose.rayOrientation(d.x, d.y, d.z);
            var profile = profile(request.style());
            this.animation = profile == null
                    ? null
                    : new LegacyMdRayAnimation(profile, d.length(), MAX_LENGTH);
            // BARRAGE_SCATTER 的散射子射线角度表:每行两个随机角度
            this.scatter = switch (request.style()) {
                case BARRAGE_SCATTER -> {
                    // mid lies in [50, 60) and there are 25 to 29 rows; with mid = 55, each row's
                    // first value falls in [-55, 55) and its second in [-27.5, 27.5).
                    float mid = 50.0f + random.nextFloat() * 10.0f;
                    float[][] rows = new float[25 + random.nextInt(5)][];
                    for (int i = 0; i < rows.length; i++) {
                        rows[i] = new float[] {-mid + random.nextFloat() * 2 * mid, -mid / 2 + random.nextFloat() * mid};
                    }
                    yield rows;
                }
                default -> new float[0][];
            };
            // Non-railgun beams get an empty mutable list, so the isEmpty() check in tick() skips
            // all arc work for them.
            this.arcs = request.style() == BeamStyle.RAILGUN
                    ? ClientMdEffects.railgunArcs(d.length(), random)
                    : new ArrayList<>();
        }
    }

    /**
     * One book is shared by every owner; the per-owner quota, refusal counts and active counts all
     * live in it.
     */
    private static final ExternalBeamBook<Beam> BOOK = new ExternalBeamBook<>();
    /**
     * The level the current beams belong to; null after logout or reset, so the next
     * currentWorld() call re-syncs.
     */
    private static ClientLevel world;
    // 上帧统计,给诊断用
    private static int lastFrameQuads;
    private static int lastFrameBatches;
    /** 上帧客户端提交耗时(ns)。 */
    private static long lastFrameNanos;
    /** 累计提交的面数。 */
    private static long totalQuads;

    /** 每个 owner 的光束上限,取自客户端设置并夹值。 */
    public static int limit() {
        // Read on every offer, so a changed setting applies to the next request and does not touch
        // beams already active.
        return io.github.belleto.reacademycraft.client.ClientSettings.getInt(
                "externalBeamsPerOwner", DEFAULT_LIMIT, MIN_LIMIT, MAX_LIMIT);
    }

    /**
     * Only the mutating entry points call this; active(), diagnostics(), newest() and lengths()
     * read the book without the check.
     */
    private static void onMainThread() {
        // 非主线程调用是编程错误
        if (!net.minecraft.client.Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("ExternalPresentation must be called on the client main thread");
        }
    }

    /**
     * Compared by identity: any switch to a different level object cancels every beam before a new
     * one can be offered, so beams from the old level are never drawn in the new one.
     */
    private static void currentWorld() {
        ClientLevel c = net.minecraft.client.Minecraft.getInstance().level;
        if (world != c) {
            BOOK.cancelAll();
            world = c;
        }
    }

    /** 见 {@link ExternalPresentation#beam}:先按规则校验,通过后入书;被拒的结果按 owner 计数。 */
    public static BeamResult beam(BeamRequest req) {
        // Order matters: thread check, level sync, owner normalisation, readiness, rules, then
        // offer, so every refusal path is counted before returning.
        onMainThread();
        currentWorld();
        var mc = net.minecraft.client.Minecraft.getInstance();
        // 请求或 owner 为空时归入空字符串
        String owner = (req == null || req.ownerModId() == null) ? "" : req.ownerModId();
        if (mc.level == null || mc.player == null || mc.gui.overlay() != null) {
            // 世界未就绪或有界面覆盖时拒绝
            BOOK.refuse(owner, BeamResult.NOT_READY);
            return BeamResult.NOT_READY;
        }
        // The rules get the current dimension id and a predicate that asks the mod list whether a
        // mod id is loaded.
        var refused = ExternalBeamRules.check(req,
                mc.level.dimension().identifier(),
                id -> net.neoforged.fml.ModList.get().isLoaded(id));
        if (refused != null) {
            BOOK.refuse(owner, refused);
            return refused;
        }
        // The Beam is built lazily through the supplier, only if the book accepts the effect id
        // within the owner's quota.
        return BOOK.offer(owner, req.effectId(), limit(), () -> new Beam(req));
    }

    public static boolean end(String ownerModId, long effectId) {
        onMainThread();
        // The returned flag comes straight from the book.
        return BOOK.end(ownerModId, effectId);
    }

    public static int clear(String ownerModId) {
        onMainThread();
        // Returns the number the book reports for this owner.
        return BOOK.clear(ownerModId);
    }

    public static int active(String ownerModId) {
        return BOOK.active(ownerModId);
    }

    /** 按 owner 的诊断快照:各结果计数、总活跃数与上帧性能统计。 */
    public static ExternalPresentation.Diagnostics diagnostics(String ownerModId) {
        // Result counts are per owner, but the total active count and the frame and quad
        // statistics are shared by all owners.
        return new ExternalPresentation.Diagnostics(
                BOOK.active(ownerModId),
                BOOK.count(ownerModId, BeamResult.ACCEPTED),
                BOOK.count(ownerModId, BeamResult.DUPLICATE),
                BOOK.count(ownerModId, BeamResult.FULL),
                BOOK.count(ownerModId, BeamResult.UNSUPPORTED),
                BOOK.count(ownerModId, BeamResult.INVALID),
                BOOK.count(ownerModId, BeamResult.NOT_READY),
                BOOK.totalActive(),
                lastFrameQuads,
                lastFrameBatches,
                lastFrameNanos,
                totalQuads);
    }

    @SubscribeEvent
    public static void tick(net.neoforged.neoforge.client.event.ClientTickEvent.Post event) {
        // Sync the level first, so a level change is handled even on ticks that return early
        // below.
        currentWorld();
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        if (mc.gui.overlay() != null) {
            // 有覆盖界面时取消全部光束
            BOOK.cancelAll();
            return;
        }
        // While paused, nothing advances: ages and animations freeze, and even dark rays outlive
        // ten wall-clock ticks.
        if (mc.isPaused()) return;
        BOOK.advance();
        for (Beam b : BOOK.all()) {
            b.age++;
            if (b.animation == null) continue; // 无动画形只计龄
            b.animation.tick(b.random);
            // 次弧在动画 30 tick 后清除,之前逐 tick 更新
            if (!b.arcs.isEmpty()) {
                if (b.animation.elapsedTicks() >= 30) {
                    b.arcs.clear();
                } else {
                    for (ClientMdEffects.SubArc a : b.arcs) a.tick(b.random);
                    // Dead arcs are dropped right after their own tick so they are never drawn
                    // again.
                    b.arcs.removeIf(a -> a.dead);
                }
            }
            // 小射线未结束时,在起点起 10 格内的射线上生成 MD 粒子
            if (!b.small() || b.animation.snapshot().finished()) continue;
            Vec3 d = b.request.to().subtract(b.request.from());
            // For a ray of length 30 the particle lands a random 0 to 10 blocks from the start;
            // for a ray of length 4, only 0 to 4 blocks.
            Vec3 at = b.request.from().add(d.normalize().scale(b.random.nextDouble() * Math.min(10.0, d.length())));
            mc.level.addParticle(AcademyParticles.MD.get(), at.x, at.y, at.z,
                    wiggle(b.random), wiggle(b.random), wiggle(b.random));
        }
        // Retiring after the loop lets a beam that finishes this tick still have had its final
        // animation step.
        BOOK.retire(Beam::finished);
    }

    /** 粒子速度的微小随机扰动:-0.015 + R*0.03。 */
    private static double wiggle(RandomSource r) {
        // Each component falls in [-0.015, 0.015).
        return -0.015 + r.nextDouble() * 0.03;
    }

    /** hand 形的施法者:须是 UUID 相符且存活的玩家,否则为 null。 */
    @Nullable
    private static Player caster(BeamRequest req) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        // A null UUID or a negative entity id means the request names no caster, and the beam
        // keeps its stored start point.
        if (req.casterId() == null || req.casterEntityId() < 0 || mc.level == null) return null;
        // Both ids must agree, so an entity id reused by another entity, or a dead player, does
        // not pull the ray's start point.
        if (!(mc.level.getEntity(req.casterEntityId()) instanceof Player player)
                || !player.getUUID().equals(req.casterId()) || !player.isAlive()) {
            return null;
        }
        return player;
    }

    /**
     * LOWEST priority lets other handlers of the extraction event run first; one submit goes to
     * the MD effect stage and one after particles.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent extract) {
        WorldSubmits.on(extract, ClientMdEffects.STAGE, ClientExternalBeams::renderFrame);
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientExternalBeams::renderDark);
    }

    private static void renderFrame(WorldFrame event) {
        // Counters are zeroed before any early return, so a frame with nothing drawn reports zeros
        // rather than stale numbers.
        lastFrameQuads = 0;
        lastFrameBatches = 0;
        lastFrameNanos = 0L;
        var mc = net.minecraft.client.Minecraft.getInstance();
        // A level that tick() has not yet synced into world is skipped, so beams from an old level
        // are never drawn.
        if (mc.level != world || mc.player == null || mc.gui.overlay() != null) return;
        List<Beam> beams = BOOK.all();
        if (beams.isEmpty()) return;
        long renderStarted = System.nanoTime();
        Vec3 cam = event.getCamera().position();
        var pose = event.getPoseStack();
        for (Beam b : beams) {
            if (b.dark() || b.animation == null) continue;
            Vec3 origin = b.request.from();
            // hand 形的起点移到施法者手部并重新定向
            var oriented = b.orientation;
            // The hand shift is recomputed every frame as the caster moves; without a valid caster
            // the stored start point and orientation are used.
            Player caster = b.handFixed() ? caster(b.request) : null;
            if (caster != null) {
                var off = LegacyChargingArcPose.handOffset(mc.options.getCameraType().isFirstPerson(),
                        caster == mc.player);
                double[] shift = LegacyChargingArcPose.rayStartShift(off, b.orientation.yawDegrees());
                origin = origin.add(shift[0], shift[1], shift[2]);
                var dir = b.request.to().subtract(origin);
                oriented = LegacyChargingArcPose.rayOrientation(dir.x, dir.y, dir.z);
            }
            // 动画长度不超过实际射线长度
            var sample = b.animation.snapshot();
            // Example: an animated length of 40 with a shifted ray of 25 draws 25, so the beam
            // never overshoots its target.
            sample = new LegacyMdRayAnimation.Snapshot(Math.min(sample.length(),
                            oriented.length()),
                    sample.width(), sample.alpha(), sample.glow(), sample.finished());
            LegacyMdRayAnimation.Profile profile = b.animation.profile();
            // Translating the pose by the origin relative to the camera keeps the vertex
            // coordinates small.
            Vec3 rel = origin.subtract(cam);
            pose.pushPose();
            try {
                pose.translate(rel.x, rel.y, rel.z);
                if (b.scatter.length > 0) {
                    lastFrameQuads += ClientMdEffects.drawExternalSubrays(
                            WorldSubmits.current(), pose, sample, profile,
                            oriented.yawDegrees(), oriented.pitchDegrees(), b.scatter,
                            origin.subtract(cam));
                    // 每条散射子射线计三批
                    lastFrameBatches += b.scatter.length * 3;
                } else {
                    // 光晕的侧向量垂直于射线方向与视线
                    Vec3 direction = b.request.to().subtract(origin).normalize();
                    // When the view runs almost along the ray, the cross product nearly vanishes;
                    // the 1e-6 threshold then skips the glow instead of normalising a near-zero
                    // vector.
                    Vec3 side = direction.cross(origin.subtract(cam));
                    if (side.lengthSqr() > 1e-6) {
                        side = side.normalize();
                        int glow = LegacyMdRenderer.drawBeamGlow(WorldSubmits.current(), pose, sample, profile,
                                new Vector3f((float) direction.x, (float) direction.y, (float) direction.z),
                                new Vector3f((float) side.x, (float) side.y, (float) side.z));
                        lastFrameQuads += glow;
                        lastFrameBatches += glow;
                    }
                    // 转到射线朝向后画主光束
                    pose.mulPose(Axis.YP.rotationDegrees(-(oriented.yawDegrees() + 90)));
                    pose.mulPose(Axis.ZP.rotationDegrees(-oriented.pitchDegrees()));
                    int beamPlanes = LegacyMdRenderer.drawBeam(WorldSubmits.current(), pose,
                            sample, profile, MAX_LENGTH);
                    lastFrameQuads +=
                            beamPlanes + ClientMdEffects.drawSubArcs(WorldSubmits.current(), pose, b.arcs);
                    // A drawn beam counts as two batches; the sub-arc quads add to the quad count
                    // only.
                    if (beamPlanes > 0) lastFrameBatches += 2;
                }
            } finally {
                // Popping in finally keeps the pose stack balanced even if a draw call throws.
                pose.popPose();
            }
        }
        totalQuads += lastFrameQuads;
        lastFrameNanos = System.nanoTime() - renderStarted;
    }

    private static void renderDark(WorldFrame event) {
        var mc = net.minecraft.client.Minecraft.getInstance();
        if (mc.level != world || mc.player == null || mc.gui.overlay() != null) return;
        // 只收未到龄的黑暗射线
        java.util.ArrayList<Vec3[]> endpoints = null;
        for (Beam b : BOOK.all()) {
            if (b.dark() && !b.finished()) {
                if (endpoints == null) endpoints = new java.util.ArrayList<>();
                endpoints.add(new Vec3[] {b.request.from(), b.request.to()});
            }
        }
        if (endpoints == null) return;
        long renderStarted = System.nanoTime();
        int darkPlanes = ClientDarkEffects.drawExternalRays(
                event.getPoseStack(), event.getCamera().position(), endpoints);
        lastFrameQuads += darkPlanes;
        totalQuads += darkPlanes;
        if (darkPlanes > 0) lastFrameBatches++;
        // Added to, not replaced, so the figure covers both stages of the frame.
        lastFrameNanos += System.nanoTime() - renderStarted;
    }

    @EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
    public static final class ExternalBeamReloadRegistration {
        /** 资源重载时取消所有光束。 */
        @SubscribeEvent
        public static void registerExternalBeamReload(AddClientReloadListenersEvent event) {
            // Any client resource reload drops all beams through this listener.
            event.addListener(Identifier.fromNamespaceAndPath("academy", "client_external_beams"),
                    (ResourceManagerReloadListener) manager -> ClientExternalBeams.BOOK.cancelAll());
        }
    }

    @SubscribeEvent
    public static void externalBeamLogout(net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent.LoggingOut event) {
        BOOK.cancelAll();
        // Clearing world makes the next currentWorld() adopt the new level.
        world = null;
    }

    /** 测试用:清空书与统计。 */
    public static void resetForTest() {
        // Also clears world and every statistic, unlike cancelAll.
        BOOK.reset();
        world = null;
        lastFrameBatches = 0;
        lastFrameQuads = 0;
        totalQuads = 0L;
        lastFrameNanos = 0L;
    }

    /** owner 最新光束的动画快照;无光束或最新者无动画时为 null。 */
    @Nullable
    public static LegacyMdRayAnimation.Snapshot newest(String ownerModId) {
        var all = BOOK.all();
        // Scanning from the end means the first match wins: if that beam has no animation the
        // result is null, even when an older beam of the owner has one.
        for (int i = all.size() - 1; i >= 0; i--) {
            var b = all.get(i);
            if (!b.request.ownerModId().equals(ownerModId)) continue;
            return b.animation == null ? null : b.animation.snapshot();
        }
        return null;
    }

    /** 所有活跃光束从起点到终点的长度。 */
    public static java.util.List<Double> lengths() {
        // These are the requested endpoint distances, not the hand-shifted or clamped lengths
        // drawn in a frame.
        return BOOK.all().stream()
                .map(b -> b.request.from().distanceTo(b.request.to()))
                .toList();
    }

}
