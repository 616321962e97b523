/*
 * Shows the Plasma Cannon ball and its explosion on the client. receive turns server visuals into
 * Ball entries in BALLS, keyed by entity id: a new ball on charge, a launch switching it to
 * flying, and an "off" removing it and adding a Burst when a radius is given. move moves a flying
 * ball, and centre and gathered give its place and growth for a frame. frame builds seven
 * metaballs per ball, turns them into view space inside a uniform callback, and draws a
 * camera-facing quad. With a shader pack it draws that quad twice, filling and then compositing,
 * and otherwise once with BODY. Other code can run its own balls through external and move(Object,
 * Vec3).
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.belleto.reacademycraft.client.render.AcademyPipelines;
import io.github.belleto.reacademycraft.client.render.PlasmaUniforms;
import io.github.belleto.reacademycraft.client.render.ShaderPackDraw;
import io.github.belleto.reacademycraft.client.render.WorldDraw;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.SkillVisualMove;
import io.github.belleto.reacademycraft.skill.PlasmaCannon;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.rendertype.RenderSetup;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Vector3f;

/**
 * The Plasma Cannon's ball and burst. The ball is a cluster of metaballs drawn by the plasma-body
 * shader on a camera-facing quad: it grows above its caster while charging, then flies where the
 * server moves it. Under a shader pack it is filled into the offscreen plasma target and composited
 * back. The burst is a flash and a spreading ring, drawn through {@link EmFx}.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientPlasmaCannonEffect {
    /** A ball outlives any cast the server runs, so one whose end was lost still goes. */
    private static final int LIFE = PlasmaCannon.MAX_HOLD + PlasmaCannon.FLIGHT_TICKS + 20;
    /**
     * Burst lifetime in ticks; burst() uses progress over this span.
     */
    private static final int BURST_LIFE = 20;
    /** Small balls circling the core. */
    private static final int SATELLITES = 6;
    /**
     * HOT colours the burst flash and PLASMA its ring.
     */
    private static final float[] HOT = {1F, 0.9F, 0.75F};
    private static final float[] PLASMA = {0.6F, 0.75F, 1F};
    /** Corner texture coordinates of the quad, in drawing order. */
    private static final float[] U = {0F, 1F, 1F, 0F};
    private static final float[] V = {0F, 0F, 1F, 1F};

    /** The plasma-body pipeline as a world render type, with the ball uniforms bound per draw. */
    private static final RenderType BODY = RenderType.create("academy_plasma_body",
            RenderSetup.builder(AcademyPipelines.PLASMA_BODY).sortOnUpload().createRenderSetup());

    /**
     * kind is PlasmaCannon.CHARGING or FLYING; pos and prev are the latest and the one before,
     * blended by partial tick while flying.
     */
    private static final class Ball extends EmFx.Entry {
        final int entity;
        /** Ticks to full charge. */
        final float charge;
        int kind;
        Vec3 pos;
        Vec3 prev;

        Ball(SkillVisual visual, int life) {
            super(life);
            entity = visual.entityId();
            // charge is at least 1, so the division in gathered never divides by zero or a
            // negative.
            charge = Math.max(1F, visual.value());
            kind = visual.kind();
            pos = prev = visual.pos();
        }
    }

    private static final class Burst extends EmFx.Entry {
        final Vec3 pos;
        final float radius;

        Burst(Vec3 pos, float radius) {
            super(BURST_LIFE);
            this.pos = pos;
            this.radius = radius;
        }
    }

    /**
     * With no draw callback, balls are drawn only by frame, through WorldSubmits.
     */
    private static final EmFx.Store<Ball> BALLS = new EmFx.Store<>(null, false);
    private static final EmFx.Store<Burst> BURSTS = new EmFx.Store<>(ClientPlasmaCannonEffect::burst, false);

    private ClientPlasmaCannonEffect() {
    }

    /** Keeps only Plasma Cannon visuals: a charge starts a ball, a launch sets it flying, off ends it (bursting when its value is a radius). */
    public static void receive(SkillVisual visual) {
        if (!PlasmaCannon.ID.equals(visual.skill())) {
            return;
        }
        Ball ball = BALLS.entries.get(visual.entityId());
        if (!visual.on()) {
            BALLS.entries.remove(visual.entityId());
            Minecraft mc = Minecraft.getInstance();
            // An "off" with a positive value is an explosion of that radius; with value 0 the ball
            // just disappears.
            if (visual.value() > 0F && mc.level != null) {
                BURSTS.add(new Burst(visual.pos(), visual.value()));
                mc.level.addParticle(ParticleTypes.EXPLOSION_EMITTER, visual.pos().x, visual.pos().y, visual.pos().z, 0, 0, 0);
            }
        } else if (ball == null || visual.kind() == PlasmaCannon.CHARGING) {
            BALLS.entries.put(visual.entityId(), new Ball(visual, LIFE));
        } else {
            ball.kind = visual.kind();
            // pos and prev are both set to the launch point, so the first flying frames do not
            // blend from the old point.
            ball.pos = ball.prev = visual.pos();
        }
    }

    /**
     * A ball shown for other code until removed: charging above the entity, or flying at {@code pos} without one.
     * Returns its entry.
     */
    static Object external(int entity, Vec3 pos) {
        // A negative entity means there is no caster to sit above, so the ball starts flying at
        // pos.
        int kind = entity >= 0 ? PlasmaCannon.CHARGING : PlasmaCannon.FLYING;
        SkillVisual visual = new SkillVisual(entity, PlasmaCannon.ID, kind, pos, Vec3.ZERO, PlasmaCannon.charge(1F), true);
        // The returned entry is the handle that move(Object, Vec3) expects; with FOREVER life it
        // stays until its owner removes it.
        return BALLS.add(new Ball(visual, EmFx.FOREVER));
    }

    static void move(Object ball, Vec3 pos) {
        // Anything that is not a Ball is ignored.
        if (ball instanceof Ball b) {
            b.prev = b.pos;
            b.pos = pos;
        }
    }

    public static void move(SkillVisualMove packet) {
        Ball ball = PlasmaCannon.ID.equals(packet.skill()) ? BALLS.entries.get(packet.entityId()) : null;
        if (ball != null) {
            ball.prev = ball.pos;
            ball.pos = packet.pos();
        }
    }

    /** Where the ball is this frame: above its caster while charging, on its path once flying. */
    @Nullable
    private static Vec3 centre(Ball ball, float partial) {
        if (ball.kind == PlasmaCannon.FLYING) {
            return EmFx.lerp(ball.prev, ball.pos, partial);
        }
        Entity caster = EmFx.entity(ball.entity);
        // If the caster is not loaded, the result is null and frame skips the ball.
        return caster == null ? null : caster.getEyePosition(partial).add(0, PlasmaCannon.HEIGHT, 0);
    }

    /** Share of the charge gathered, 1 once flying. */
    private static float gathered(Ball ball, float partial) {
        // For example, charge 40, age 20 and partial 0.5 give 20.5/40 = 0.5125.
        return ball.kind == PlasmaCannon.FLYING ? 1F : Math.min(1F, (ball.age + partial) / ball.charge);
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        // The frame callback is registered only when there is at least one ball.
        if (!BALLS.entries.isEmpty()) {
            WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientPlasmaCannonEffect::frame);
        }
    }

    private static void frame(WorldFrame frame) {
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        PoseStack pose = frame.getPoseStack();
        // A copy of the frame's pose, so the uniform callback later sees this matrix even if the
        // pose stack changes.
        Matrix4f at = new Matrix4f(pose.last().pose());
        WorldDraw draw = WorldSubmits.current();
        boolean pack = ShaderPackCompat.inUse();
        for (Ball ball : BALLS.entries.values()) {
            Vec3 centre = centre(ball, partial);
            if (centre == null) {
                continue;
            }
            float full = gathered(ball, partial);
            // Radius grows from 0.3 to 1.2 and alpha from 0.4 to 1.0 as the charge fills.
            float radius = 0.3F + 0.9F * full;
            float alpha = 0.4F + 0.6F * full;
            float[] balls = metaballs(centre.subtract(cam), radius, (ball.age + partial) * 0.2F);
            // Each draw binds its own balls, moved into view space by the matrix the frame draws with.
            Function<Matrix4fc, GpuBufferSlice> uniforms = view -> PlasmaUniforms.write(toView(view, at, balls),
                    1 + SATELLITES, alpha);
            // The quad's half-size is 2.2 times the radius, which covers satellites placed up to
            // about 1.01 radius out with radius 0.35.
            Vec3[] quad = billboard(centre.subtract(cam), radius * 2.2);
            // With a shader pack the body is drawn into the offscreen plasma target and then
            // composited back on the same quad; without one, a single draw through BODY is enough.
            if (pack) {
                draw.geometry(pose, ShaderPackDraw.plasmaBody(), (last, out) -> corners(last, out, quad, true),
                        AcademyPipelines.PLASMA_BLOCK, uniforms);
                draw.geometry(pose, ShaderPackDraw.plasmaComposite(), (last, out) -> composite(last, out, quad));
            } else {
                draw.geometry(pose, BODY, (last, out) -> corners(last, out, quad, false), AcademyPipelines.PLASMA_BLOCK,
                        uniforms);
            }
        }
    }

    /** The core and its circling satellites as (x, y, z, radius), camera-relative. */
    private static float[] metaballs(Vec3 core, float radius, float spin) {
        // Sized for PlasmaUniforms.MAX_BALLS; only 1 + SATELLITES slots are filled, so MAX_BALLS
        // must be at least 7, and the rest stay zero.
        float[] balls = new float[PlasmaUniforms.MAX_BALLS * 4];
        put(balls, 0, core, radius);
        for (int i = 1; i <= SATELLITES; i++) {
            // The satellites are evenly spaced by 2π/6; i % 3 gives speed factors of 1, 1.3 and
            // 1.6. For example, i = 1 sits at spin * 1.3 + π/3.
            double a = spin * (1 + i % 3 * 0.3) + Math.PI * 2 * i / SATELLITES;
            // Vertical wobble within ±0.5 before scaling.
            double tilt = Math.sin(spin + i) * 0.5;
            Vec3 off = new Vec3(Math.cos(a), tilt, Math.sin(a)).scale(radius * 0.9);
            put(balls, i, core.add(off), radius * 0.35F);
        }
        return balls;
    }

    private static void put(float[] balls, int i, Vec3 at, float radius) {
        balls[i * 4] = (float) at.x;
        balls[i * 4 + 1] = (float) at.y;
        balls[i * 4 + 2] = (float) at.z;
        balls[i * 4 + 3] = radius;
    }

    private static float[] toView(@Nullable Matrix4fc view, Matrix4f pose, float[] balls) {
        // Without a view matrix the pose alone is used; otherwise view times pose.
        Matrix4f m = view == null ? new Matrix4f(pose) : new Matrix4f(view).mul(pose);
        // Cloning keeps each radius in the fourth slot, since only x, y and z are rewritten.
        float[] out = balls.clone();
        Vector3f p = new Vector3f();
        for (int i = 0; i < out.length; i += 4) {
            m.transformPosition(balls[i], balls[i + 1], balls[i + 2], p);
            out[i] = p.x;
            out[i + 1] = p.y;
            out[i + 2] = p.z;
        }
        return out;
    }

    /** A square around the camera-relative centre, facing the camera. */
    private static Vec3[] billboard(Vec3 centre, double half) {
        Vec3 right = centre.cross(new Vec3(0, 1, 0));
        // Looking almost straight up or down makes the cross product nearly zero, so the x axis
        // stands in to avoid normalising a zero vector.
        right = (right.lengthSqr() < 1.0e-9 ? new Vec3(1, 0, 0) : right.normalize()).scale(half);
        // up is at right angles to both right and the view direction; both are scaled to the
        // half-size.
        Vec3 up = right.cross(centre).normalize().scale(half);
        // Corners go top-left, top-right, bottom-right, bottom-left, matching U and V.
        return new Vec3[] {centre.subtract(right).add(up), centre.add(right).add(up),
                centre.add(right).subtract(up), centre.subtract(right).subtract(up)};
    }

    private static void corners(PoseStack.Pose last, VertexConsumer out, Vec3[] quad, boolean uv) {
        for (int i = 0; i < 4; i++) {
            out.addVertex(last.pose(), (float) quad[i].x, (float) quad[i].y, (float) quad[i].z);
            // Texture coordinates are written only for the shader-pack body draw.
            if (uv) {
                out.setUv(U[i], V[i]);
            }
        }
    }

    /** The offscreen plasma laid back over the same quad, as full-bright entity vertices. */
    private static void composite(PoseStack.Pose last, VertexConsumer out, Vec3[] quad) {
        Vector3f p = new Vector3f();
        for (int i = 0; i < 4; i++) {
            // Positions are turned by the pose here, because entityVertex takes already
            // transformed coordinates.
            last.pose().transformPosition((float) quad[i].x, (float) quad[i].y, (float) quad[i].z, p);
            ShaderPackDraw.entityVertex(out, p.x, p.y, p.z, 0xFFFFFFFF, U[i], V[i]);
        }
    }

    private static void burst(EmFx fx, Burst burst) {
        // t runs from 0 to 1 over BURST_LIFE.
        float t = burst.progress(fx.partial);
        // The flash grows from 0.6 to 1.4 times the radius as it fades, while the ring spreads
        // from 0 to 1.5 times the radius.
        fx.glow(burst.pos, burst.radius * (0.6F + 0.8F * t), HOT, 0.9F * (1F - t));
        ClientVmWaves.ring(fx, burst.pos, new Vec3(0, 1, 0), burst.radius * 1.5 * t, 0.4, PLASMA, 0.6F * (1F - t));
    }
}
