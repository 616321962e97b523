/*
 * Holds the entries of every Electromaster effect receiver and draws them. Each Store registers
 * itself in STORES when it is built. tick ages every entry once per unpaused client tick and drops
 * it once its age passes its life. Each frame, after particles, frame draws the stores that have a
 * drawer and entries, in two passes: depth-tested first, then through blocks. A fresh EmFx carries
 * that pass's buffer, pose, camera and partial tick to the drawers, which build camera-relative
 * geometry with the ribbon, arc, glow, ring and box helpers.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.visual.LegacyChargingArcPose;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * What the Electromaster effect receivers share: each keeps its entries in a {@link Store}; this class
 * ages them, empties them on a level change or logout (entity ids only mean something within one
 * level), and draws them in one additive pass per frame as camera-facing ribbons and quads. An
 * instance is the drawing context of one frame.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class EmFx {
    /** Lasts until removed. */
    static final int FOREVER = Integer.MAX_VALUE;

    /** An effect entry; it expires once its age passes {@code life}. */
    static class Entry {
        final int life;
        /**
         * Starts at 0 and is raised by tick.
         */
        int age;

        Entry(int life) {
            this.life = life;
        }

        /** 0 at the start, 1 at the end of its life, with the frame's partial tick. */
        float progress(float partial) {
            // Clamped to 1 for the last partial tick. With life 10, age 9 and partial 0.5 the
            // result is 0.95; age 10 with partial 0.5 gives 1.
            return Math.min(1F, (age + partial) / life);
        }
    }

    /**
     * Draws one entry into the frame's buffer through the helpers of fx.
     */
    interface Drawer<E> {
        void draw(EmFx fx, E entry);
    }

    /** One receiver's entries by key; {@code xray} ones are drawn through blocks. */
    static final class Store<E extends Entry> {
        /**
         * Insertion-ordered, so entries draw in the order they were added; keyed receivers put
         * their own keys straight into this map.
         */
        final Map<Integer, E> entries = new LinkedHashMap<>();
        @Nullable
        private final Drawer<E> drawer;
        private final boolean xray;
        /**
         * Pre-decremented, so unkeyed entries get the keys −1, −2, −3 and so on, and never 0 or a
         * positive key.
         */
        private int next;

        Store(@Nullable Drawer<E> drawer, boolean xray) {
            this.drawer = drawer;
            this.xray = xray;
            // Registered at construction, so the store is aged, cleared and drawn from then on.
            STORES.add(this);
        }

        /** Adds an unkeyed entry and returns it; its key is negative, clear of the entity ids keyed stores use. */
        <T extends E> T add(T entry) {
            entries.put(--next, entry);
            return entry;
        }

        private void draw(EmFx fx) {
            // A store without a drawer is still aged and cleared, but frame leaves it out.
            if (drawer != null) entries.values().forEach(e -> drawer.draw(fx, e));
        }
    }

    private static final List<Store<?>> STORES = new ArrayList<>();
    /**
     * The level last seen by tick, compared by identity to notice a level change.
     */
    private static Object world;

    /**
     * RGB colours for the bright arc core and the wide glow around it.
     */
    static final float[] CORE = {0.85F, 0.92F, 1F}, GLOW = {0.35F, 0.55F, 1F};

    final Immediate.Vertices buf;
    final Matrix4f pose;
    final Vec3 cam;
    final float partial;

    private EmFx(Immediate.Vertices buf, Matrix4f pose, Vec3 cam, float partial) {
        this.buf = buf;
        this.pose = pose;
        this.cam = cam;
        this.partial = partial;
    }

    @Nullable
    static Entity entity(int id) {
        Minecraft mc = Minecraft.getInstance();
        // Null when there is no level or no entity with that id is known.
        return mc.level == null ? null : mc.level.getEntity(id);
    }

    /** The entity's casting hand, where arcs start; the own hand differs in first person. */
    static Vec3 hand(Entity e, float partial) {
        Minecraft mc = Minecraft.getInstance();
        // The shift depends on whether the view is first person, whether e is the local player,
        // and e's yaw at this partial tick.
        double[] s = LegacyChargingArcPose.rayStartShift(LegacyChargingArcPose.handOffset(
                mc.options.getCameraType().isFirstPerson(), e == mc.player), e.getViewYRot(partial));
        return e.getEyePosition(partial).add(s[0], s[1], s[2]);
    }

    /** The hand of the entity while it is known here, else the point the server gave. */
    static Vec3 hand(int entity, Vec3 fallback, float partial) {
        Entity e = entity(entity);
        return e == null ? fallback : hand(e, partial);
    }

    /** Whether some store still keeps the entry, i.e. it has neither expired nor been removed. */
    static boolean shown(@Nullable Object entry) {
        // Checks every store's values with equals, one map scan per store.
        for (Store<?> s : STORES) if (s.entries.containsValue(entry)) return true;
        return false;
    }

    /** Takes the entry out of the store that keeps it. */
    static void remove(@Nullable Object entry) {
        // Removes at most one matching value from each store.
        for (Store<?> s : STORES) s.entries.values().remove(entry);
    }

    static Vec3 centre(Entity e, float partial) {
        return e.getPosition(partial).add(0, e.getBbHeight() / 2, 0);
    }

    static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return a.add(b.subtract(a).scale(t));
    }

    /** A seed that changes every other tick, so arcs flicker at a steady rate. */
    static long flicker(int salt, int age) {
        // age / 2 is integer division, so ages 4 and 5 share a seed and 6 brings the next. The
        // multiply is done in long.
        return salt * 31L + age / 2;
    }

    // ---- drawing ----

    private void vertex(Vec3 p, float r, float g, float b, float a) {
        // World positions are taken relative to the camera before the pose is applied.
        buf.addVertex(pose, (float) (p.x - cam.x), (float) (p.y - cam.y), (float) (p.z - cam.z)).setColor(r, g, b, a);
    }

    void quad(Vec3 a, Vec3 b, Vec3 c, Vec3 d, float[] rgb, float alpha) {
        vertex(a, rgb[0], rgb[1], rgb[2], alpha);
        vertex(b, rgb[0], rgb[1], rgb[2], alpha);
        vertex(c, rgb[0], rgb[1], rgb[2], alpha);
        vertex(d, rgb[0], rgb[1], rgb[2], alpha);
    }

    /** A straight camera-facing band from {@code a} to {@code b}. */
    void ribbon(Vec3 a, Vec3 b, float width, float[] rgb, float alpha) {
        // The cross product is perpendicular to both the band and the view ray, so the flat side
        // faces the camera. A band pointing straight at the camera gives a near-zero vector and is
        // skipped.
        Vec3 side = b.subtract(a).cross(a.subtract(cam));
        if (side.lengthSqr() < 1.0e-9) return;
        side = side.normalize().scale(width / 2);
        quad(a.add(side), b.add(side), b.subtract(side), a.subtract(side), rgb, alpha);
    }

    /** A jagged electric arc: a bright core inside a wide faint glow. */
    void arc(Vec3 from, Vec3 to, long seed, float jitter, float width, float alpha) {
        Vec3 d = to.subtract(from);
        double length = d.length();
        if (length < 1.0e-4) return;
        // u is perpendicular to the arc. Crossing with the up axis fails for near-vertical arcs,
        // so those use the X axis instead.
        Vec3 u = d.cross(Math.abs(d.y) < 0.9 * length ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
        Vec3 v = d.cross(u).normalize();
        // Seeded, so the same seed gives the same shape every frame until flicker changes it.
        Random random = new Random(seed);
        // Two segments per block, kept between 3 and 24: a 5-block arc has 10 segments, a 20-block
        // one 24.
        int n = (int) Math.max(3, Math.min(24, length * 2));
        Vec3 last = from;
        for (int i = 1; i <= n; i++) {
            double t = i / (double) n;
            // Offsets swell towards the middle and vanish at both ends.
            double swing = i == n ? 0 : jitter * Math.sin(Math.PI * t);
            Vec3 point = from.add(d.scale(t)).add(u.scale((random.nextDouble() * 2 - 1) * swing))
                    .add(v.scale((random.nextDouble() * 2 - 1) * swing));
            // The glow ribbon is four times wider at 30% alpha and is written before the core.
            ribbon(last, point, width * 4, GLOW, alpha * 0.3F);
            ribbon(last, point, width, CORE, alpha);
            last = point;
        }
    }

    /** A square facing the camera. */
    void glow(Vec3 centre, float size, float[] rgb, float alpha) {
        Vec3 view = centre.subtract(cam);
        Vec3 right = view.cross(new Vec3(0, 1, 0));
        // When looking straight up or down at the centre, the cross product vanishes and the X
        // axis stands in.
        if (right.lengthSqr() < 1.0e-9) right = new Vec3(1, 0, 0);
        right = right.normalize().scale(size / 2);
        Vec3 up = right.cross(view).normalize().scale(size / 2);
        quad(centre.add(right).add(up), centre.subtract(right).add(up), centre.subtract(right).subtract(up),
                centre.add(right).subtract(up), rgb, alpha);
    }

    /** A flat horizontal ring. */
    void ring(Vec3 centre, float radius, float thickness, float[] rgb, float alpha) {
        // Thirty-two segments, each a quad from radius out to radius + thickness in the horizontal
        // plane.
        int n = 32;
        for (int i = 0; i < n; i++) {
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            Vec3 o0 = new Vec3(Math.cos(a0), 0, Math.sin(a0)), o1 = new Vec3(Math.cos(a1), 0, Math.sin(a1));
            quad(centre.add(o0.scale(radius)), centre.add(o1.scale(radius)),
                    centre.add(o1.scale(radius + thickness)), centre.add(o0.scale(radius + thickness)), rgb, alpha);
        }
    }

    /** The six faces of a box. */
    void box(AABB b, float[] rgb, float alpha) {
        Vec3[] c = new Vec3[8];
        for (int i = 0; i < 8; i++) {
            // Bit 0 picks the X side, bit 1 Y, bit 2 Z: corner 5, binary 101, is (maxX, minY,
            // maxZ).
            c[i] = new Vec3((i & 1) == 0 ? b.minX : b.maxX, (i & 2) == 0 ? b.minY : b.maxY, (i & 4) == 0 ? b.minZ : b.maxZ);
        }
        int[][] faces = {{0, 1, 3, 2}, {4, 6, 7, 5}, {0, 4, 5, 1}, {2, 3, 7, 6}, {0, 2, 6, 4}, {1, 5, 7, 3}};
        for (int[] f : faces) quad(c[f[0]], c[f[1]], c[f[2]], c[f[3]], rgb, alpha);
    }

    // ---- lifecycle ----

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Any change of level, including to or from none, empties every store, since keys made in
        // the old level have no meaning in the new one.
        if (mc.level != world) {
            world = mc.level;
            clear();
        }
        // The level check above still runs while paused; only the ageing stops.
        if (mc.isPaused()) return;
        // Pre-increment: an entry with life 3 survives ages 1 to 3 and is removed on the tick its
        // age becomes 4. A FOREVER entry can never exceed Integer.MAX_VALUE, so it stays until
        // removed.
        for (Store<?> store : STORES) store.entries.values().removeIf(e -> ++e.age > e.life);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    private static void clear() {
        STORES.forEach(s -> s.entries.clear());
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, EmFx::frame);
    }

    private static void frame(WorldFrame frame) {
        // Depth-tested stores draw first, then xray stores, each pass with its own buffer.
        for (boolean xray : new boolean[]{false, true}) {
            List<Store<?>> due = new ArrayList<>();
            for (Store<?> s : STORES) if (s.xray == xray && s.drawer != null && !s.entries.isEmpty()) due.add(s);
            if (due.isEmpty()) continue;
            // Additive blending with culling off and depth writes off lets overlapping glows add
            // up from both sides; the xray pass also turns depth testing off.
            Immediate.setShader(Immediate.Shader.COLOR);
            Immediate.enableBlend();
            Immediate.additiveBlendFunc();
            Immediate.disableCull();
            Immediate.depthMask(false);
            if (xray) Immediate.disableDepthTest();
            EmFx fx = new EmFx(Immediate.begin(PrimitiveTopology.QUADS), frame.getPoseStack().last().pose(),
                    frame.getCamera().position(), frame.getPartialTick().getGameTimeDeltaPartialTick(false));
            due.forEach(s -> s.draw(fx));
            fx.buf.end();
            // Restores the depth, cull and blend state changed above, so later world drawing is
            // unaffected.
            if (xray) Immediate.enableDepthTest();
            Immediate.depthMask(true);
            Immediate.enableCull();
            Immediate.defaultBlendFunc();
        }
    }
}
