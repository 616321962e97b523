/*
 * Keeps a client-side animation state per entity id for the wings. Server packets set the deployed
 * flag, flight mode and attack starts. Each client tick eases the deploy ramp, segment lag, lift,
 * sweep and lean and advances the attack timers, and renderers read interpolated values through
 * the State getters. STATES holds server-driven wings and EXTERNAL holds wings that other client
 * code keeps open with tokens in HOLDS; drawnState prefers STATES. Every map access first compares
 * the current level with the remembered one and wipes all three maps on a change, and the dash
 * lean is a pose pushed in renderPre that renderPost must pop.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.DarkWingState;
import io.github.belleto.reacademycraft.skill.WhiteWingStab;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderPlayerEvent;

/**
 * Client mirror of the dark wings: per entity, the deploy ramp, the lag
 * of the wing segments behind the body's turn, and the attack timers.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientDarkWings {
    /**
     * Deploy and fold speed: open moves 1/12 per tick, so a full unfold from 0 reaches 1 after 12
     * steps.
     */
    static final float OPEN_TICKS = 12.0f;
    /**
     * Fraction of the remaining yaw gap the middle segment closes each tick; the tip uses a
     * smaller one, so it trails further.
     */
    static final float MID_FOLLOW = 0.42f;
    /**
     * Worked: after a 90° body turn the tip closes 23.4° in one tick, which leaves 66.6° of lag
     * before MAX_LAG clamps it.
     */
    static final float TIP_FOLLOW = 0.26f;
    /**
     * Bound in degrees, either way, on the reported lag only; the yaw followers themselves are not
     * clamped.
     */
    static final float MAX_LAG = 38.0f;

    /**
     * Mutable per-entity record; each eased value keeps its previous-tick copy (the ...O field) so
     * the getters can blend the two by the partial tick.
     */
    public static final class State {
        boolean deployed;
        /** 0..1, folded..deployed. */
        float open, openO;
        /**
         * Smoothed yaws that follow the body yaw; the first step seeds them to it.
         */
        float yawMid, yawTip;
        /**
         * Body yaw minus yawMid, wrapped and clamped to ±MAX_LAG, with its previous-tick value.
         */
        float lagMid, lagMidO;
        float lagTip, lagTipO;
        /** Eased vertical body motion. */
        float liftO, lift;
        /** Horizontal flow, or the dash pitch, as wing sweep. */
        float sweepO, sweep;
        /** Dash body angle: 0 upright → 1 horizontal. */
        float leanO, lean;
        /** Flight mode from the server; 2 is the dash. */
        int flight;
        /**
         * Counts up only while rayOn; each ray-start packet resets it to 0.
         */
        int rayTicks;
        /**
         * False until the first step, which snaps both followers to the body yaw so a new state
         * does not swing in from 0°.
         */
        boolean seeded;

        // Attacks: ticks since cast (-1 = idle) plus the caster's payload.
        int stabTicks = -1;
        int waveTicks = -1;
        int guardTicks = -1;
        /**
         * 1 or 2 for a side, 0 otherwise, as guardDirection computes or the packet sends.
         */
        int guardDir;
        /**
         * Even values count as the left wing in stabLeft, odd values as the right.
         */
        int stabWing;
        boolean rayOn;
        float stabReach, rayRange, waveRange;
        @Nullable
        Vec3 stabTarget;
        /**
         * Tells stabExternal whether stabWing holds a previous wing to hand to nextWing, or
         * whether it should pass -1.
         */
        boolean stabbedBefore;

        /** Target of the last external stab. */
        @Nullable
        public Vec3 stabTarget() { return stabTarget; }

        /** Deploy ramp eased with a smoothstep. */
        public float open(float partial) {
            // The blend runs between last tick's and this tick's open, clamped so the smoothstep
            // always gets 0..1.
            float t = Mth.clamp(Mth.lerp(partial, openO, open), 0f, 1f);
            // Smoothstep 3t²-2t³ flattens both ends: t 0.5 stays 0.5, while t 0.25 gives 0.15625.
            return t * t * (3f - 2f * t);
        }

        /**
         * Each getter blends the previous and current tick values by the frame's partial tick.
         */
        public float lagMid(float partial) { return Mth.lerp(partial, lagMidO, lagMid); }
        public float lagTip(float partial) { return Mth.lerp(partial, lagTipO, lagTip); }
        public float lift(float partial) { return Mth.lerp(partial, liftO, lift); }
        public float sweep(float partial) { return Mth.lerp(partial, sweepO, sweep); }

        public boolean rayOn() { return rayOn; }

        public int rayTicks() { return rayTicks; }

        /** Beam range from the last ray packet. */
        public float rayRange() { return rayRange; }

        public int stabWing() { return stabWing; }
        public boolean stabLeft() { return stabWing % 2 == 0; }
        public float stabReach() { return stabReach; }
        public float waveRange() { return waveRange; }
        public int guardDir() { return guardDir; }

        /** Stab thrust: out over two ticks, back over six. */
        public float stab(float partial) {
            if (stabTicks < 0) {
                return 0f;
            }
            // Worked: t 1.5 gives 0.75 on the way out, and t 5 gives 1 - 3/6 = 0.5 on the way
            // back; the value reaches 0 at t 8, the last tick before step clears the stab.
            float t = stabTicks + partial;
            return t < 2f ? t / 2f
                    : Math.max(0f, 1f - (t - 2f) / 6f);
        }

        /** Charging build after a Wave cast. */
        public float windup(float partial) {
            if (waveTicks < 0) {
                return 0f;
            }
            float t = waveTicks + partial;
            // Rises over ticks 0 to 4, then falls to 0 over two ticks as the swing takes over: t 3
            // gives 0.75, and t 5 gives 0.5.
            return t < 4f ? t / 4f : Math.max(0f, 1f - (t - 4f) / 2f);
        }

        /** Swing once the wind-up releases. */
        public float swing(float partial) {
            // The swing starts at tick 4, the same tick on which step fires the gust.
            if (waveTicks < 4) {
                return 0f;
            }
            // The release is shifted to t 0, so the swing peaks at tick 6 and returns to 0 at tick
            // 12, the wave's last tick.
            float t = waveTicks + partial - 4f;
            return t < 2f ? t / 2f : Math.max(0f, 1f - (t - 2f) / 6f);
        }

        /** 0 fired → 1 spent, or -1 before release. */
        public float waveAge(float partial) {
            if (waveTicks < 4) {
                return -1f;
            }
            // Spans the 8 ticks from release at tick 4 to the wave's end at tick 12; tick 8 gives
            // 0.5.
            return Math.min(1f, (waveTicks + partial - 4f) / 8f);
        }

        public float guard(float partial) {
            if (guardTicks < 0) {
                return 0f;
            }
            // The curve gets the fractional guard time, which runs from 0 to 18 before step clears
            // the timer.
            return DarkWingAction.guardCurve(guardTicks + partial);
        }
    }

    /**
     * Server-driven states by entity id, created by the first packet for an id and removed by tick
     * once the entity is gone or the wings are fully folded.
     */
    private static final Map<Integer, State> STATES = new HashMap<>();
    /**
     * Level the maps belong to; any mismatch with the current level clears STATES, EXTERNAL and
     * HOLDS.
     */
    @Nullable
    private static ClientLevel world;

    private ClientDarkWings() {
    }

    /**
     * Stores only the target flag; step ramps open toward it, so deploying or folding takes
     * OPEN_TICKS ticks rather than jumping.
     */
    public static void receive(DarkWingState packet) {
        ClientLevel level = Minecraft.getInstance().level;
        // The maps are tied to one level, so a level change discards every state before the id is
        // looked up.
        if (level != world) {
            STATES.clear();
            EXTERNAL.clear();
            HOLDS.clear();
            world = level;
        }
        State state = STATES.computeIfAbsent(packet.entityId(), id -> new State());
        state.deployed = packet.deployed();
    }

    /**
     * Applies one action to the entity's state, creating the state if absent; the kind number
     * selects which timer or flag changes.
     */
    public static void receive(DarkWingAction packet) {
        // Kinds 6 and 7 belong to the dark body.
        if (packet.kind() == 6 || packet.kind() == 7) {
            io.github.belleto.reacademycraft.client.ClientDarkBody.receive(packet);
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        if (level != world) {
            STATES.clear();
            EXTERNAL.clear();
            HOLDS.clear();
            world = level;
        }
        State s = STATES.computeIfAbsent(packet.entityId(), id -> new State());
        switch (packet.kind()) {
            // Kind 0 starts a stab: the timer starts at 0, value gives the wing index and reach
            // gives the length.
            case 0 -> {
                s.stabTicks = 0;
                s.stabWing = packet.value();
                s.stabReach = packet.reach();
            }
            // Kind 1 turns the ray on and restarts rayTicks; kind 2 only turns it off, so rayTicks
            // keeps its last count.
            case 1 -> {
                s.rayOn = true;
                s.rayTicks = 0;
                s.rayRange = packet.reach();
            }
            case 2 -> s.rayOn = false;
            // Kind 3 starts the wave wind-up; step fires the gust when the timer reaches 4.
            case 3 -> {
                s.waveTicks = 0;
                s.waveRange = packet.reach();
            }
            // Kind 4: guardTicksOnHit receives the current guard timer, which is -1 when idle, and
            // its result becomes the new timer.
            case 4 -> {
                // A guard cancels the ray, the stab and the wave.
                s.guardTicks = DarkWingAction.guardTicksOnHit(s.guardTicks);
                s.guardDir = packet.value();
                s.rayOn = false;
                s.stabTicks = -1;
                s.waveTicks = -1;
            }
            // Kind 5 sets the flight mode; a nonzero mode keeps the state alive in tick even when
            // folded.
            case 5 -> s.flight = packet.value();
            // Unknown kinds still leave a fresh state behind, because it was created before the
            // switch.
            default -> {
            }
        }
    }

    /**
     * Returns an immutable copy of the keys, so later changes to STATES do not alter the returned
     * list.
     */
    public static List<Integer> ids() {
        return List.copyOf(STATES.keySet());
    }

    @Nullable
    public static State state(int entityId) {
        return STATES.get(entityId);
    }

    /** Own state first, then an externally held one. */
    @Nullable
    public static State drawnState(int entityId) {
        // Server-driven wings win when both kinds of state exist for an id.
        State own = STATES.get(entityId);
        return own != null ? own : EXTERNAL.get(entityId);
    }

    // --- externally held wings ---

    /** States shown on behalf of other code; each holder token keeps them
     * deployed until it is released. */
    private static final Map<Integer, State> EXTERNAL = new HashMap<>();
    /**
     * An id has an entry only while at least one token holds it, which releaseExternal,
     * dropExternal and tick all test.
     */
    private static final Map<Integer, Set<Object>> HOLDS = new HashMap<>();

    /**
     * Gets or creates the external state after the same level check the packet handlers run.
     */
    private static State external(int entityId) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level != world) {
            STATES.clear();
            EXTERNAL.clear();
            HOLDS.clear();
            world = level;
        }
        return EXTERNAL.computeIfAbsent(entityId, id -> new State());
    }

    /**
     * Adding the same token twice is harmless, since holders form a set. With instant, open and
     * openO both jump to 1, so the first frame is already fully deployed instead of ramping for
     * OPEN_TICKS ticks.
     */
    static void holdExternal(int entityId, Object token, boolean instant) {
        State state = external(entityId);
        HOLDS.computeIfAbsent(entityId, id -> new HashSet<>()).add(token);
        state.deployed = true;
        if (instant) {
            state.open = Math.max(state.open, 1f);
            state.openO = Math.max(state.openO, 1f);
        }
    }

    static void releaseExternal(int entityId, Object token) {
        Set<Object> holds = HOLDS.get(entityId);
        // An unknown token changes nothing; the id's entry goes only when its last token is
        // removed.
        if (holds != null && holds.remove(token) && holds.isEmpty()) {
            HOLDS.remove(entityId);
        }
        // With no holder left, let the wings fold.
        State state = EXTERNAL.get(entityId);
        // The fold itself runs in step, and tick removes the state once it is folded, its flight
        // is 0 and no holder remains.
        if (state != null && !HOLDS.containsKey(entityId)) {
            state.deployed = false;
        }
    }

    /** Releases the token and forgets the state once no holder remains. */
    static void dropExternal(int entityId, Object token) {
        // Unlike a plain release, this discards the state at once with no fold animation, but only
        // when no other holder remains.
        releaseExternal(entityId, token);
        if (!HOLDS.containsKey(entityId)) {
            EXTERNAL.remove(entityId);
        }
    }

    /** Released but not yet fully folded. */
    static boolean externalFolding(int entityId) {
        // openO is checked too, so the last frame that still blends from a nonzero open counts as
        // folding.
        State state = EXTERNAL.get(entityId);
        return state != null && !state.deployed && (state.open > 0f || state.openO > 0f);
    }

    /** Starts a stab on an external state, picking the next wing. */
    static void stabExternal(int entityId, Vec3 target, RandomSource random) {
        State s = external(entityId);
        // Passes the previous wing, or -1 before the first stab, to WhiteWingStab.nextWing
        // together with the random source.
        s.stabWing = WhiteWingStab.nextWing(s.stabbedBefore ? s.stabWing : -1, random);
        s.stabbedBefore = true;
        s.stabTicks = 0;
        s.stabTarget = target;
    }

    static void guardExternal(int entityId, int direction) {
        State s = external(entityId);
        // Uses the same timer rule as packet kind 4, but only the stab is cancelled here.
        s.guardTicks = DarkWingAction.guardTicksOnHit(s.guardTicks);
        s.guardDir = direction;
        // A guard cancels the stab.
        s.stabTicks = -1;
    }

    /**
     * A true stab clears the stab timer and false clears the guard timer; an id without an
     * external state is ignored.
     */
    static void cancelExternal(int entityId, boolean stab) {
        State s = EXTERNAL.get(entityId);
        if (s == null) {
            return;
        }
        if (stab) {
            s.stabTicks = -1;
        } else {
            s.guardTicks = -1;
        }
    }

    /**
     * Uses the same selector as cancelExternal: the stab or guard timer counts as acting while it
     * is 0 or above.
     */
    static boolean externalActing(int entityId, boolean stab) {
        State s = EXTERNAL.get(entityId);
        return s != null && (stab ? s.stabTicks >= 0 : s.guardTicks >= 0);
    }

    /** 1 or 2 for a hit from either side; 0 from front, back or nowhere. */
    static int guardDirection(LivingEntity entity, @Nullable Vec3 from) {
        if (from == null) {
            return 0;
        }
        // Horizontal vector toward the source; Y is zeroed so height does not affect the side.
        Vec3 to = from.subtract(entity.position()).multiply(1, 0, 1);
        // A source less than 0.01 blocks away horizontally gives no side.
        if (to.lengthSqr() < 1e-4) {
            return 0;
        }
        double yaw = Math.toRadians(entity.yBodyRot);
        // The vector (-cos yaw, 0, -sin yaw) is perpendicular to the body's facing in Minecraft's
        // yaw convention, so the dot product is the cosine from that axis to the source.
        double right = to.normalize().dot(new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)));
        // Within 60° of the axis gives 1, within 60° of its opposite gives 2, and the cones in
        // front and behind give 0. Worked: yaw 0 with the source at (-2, 0, 0) gives a dot of 1,
        // so the result is 1.
        return right > 0.5 ? 1 : right < -0.5 ? 2 : 0;
    }

    public static boolean externalDeployed(int entityId) {
        State s = EXTERNAL.get(entityId);
        return s != null && s.deployed;
    }

    public static int externalStates() {
        return EXTERNAL.size();
    }

    public static boolean deployed(int entityId) {
        State s = STATES.get(entityId);
        return s != null && s.deployed;
    }

    /** Advances one tick; returns whether the state can be dropped. */
    private static boolean step(State s, LivingEntity entity) {
        // Previous values are saved before every update, so the getters blend across exactly one
        // tick.
        s.openO = s.open;
        // Moves 1/OPEN_TICKS toward 1 while deployed and toward 0 otherwise, clamped.
        s.open = Mth.clamp(s.open + (s.deployed ? 1 : -1) / OPEN_TICKS, 0f, 1f);

        float yaw = entity.yBodyRot;
        if (!s.seeded) {
            s.yawTip = yaw;
            s.yawMid = yaw;
            s.seeded = true;
        }
        // wrapDegrees takes the short way round, so a turn from 170° to -170° is a 20° gap, not
        // 340°. Worked: body 100° and yawMid 0° give a new yawMid of 42°.
        s.yawMid += Mth.wrapDegrees(yaw - s.yawMid) * MID_FOLLOW;
        s.yawTip += Mth.wrapDegrees(yaw - s.yawTip) * TIP_FOLLOW;

        s.lagMidO = s.lagMid;
        s.lagTipO = s.lagTip;
        // Lag is measured after the follow, so in the example above lagMid is 58°, clamped to 38°.
        s.lagMid = Mth.clamp(Mth.wrapDegrees(yaw - s.yawMid), -MAX_LAG, MAX_LAG);
        s.lagTip = Mth.clamp(Mth.wrapDegrees(yaw - s.yawTip), -MAX_LAG, MAX_LAG);

        s.liftO = s.lift;
        // Per-tick vertical motion is scaled by 45, clamped to ±14 and eased 22% per tick; a 0.2
        // block rise targets 9.
        float vertical = (float) (entity.getY() - entity.yo);
        s.lift += (Mth.clamp(vertical * 45f, -14f, 14f) - s.lift) * 0.22f;

        // Horizontal speed sets the sweep; in the dash the pitch does.
        s.sweepO = s.sweep;
        // Horizontal distance moved this tick.
        double speed = new Vec3(entity.getX() - entity.xo, 0, entity.getZ() - entity.zo).length();
        boolean fast = s.flight == 2;
        // In the dash the target is 35 × |pitch|/60, full at 60° or steeper. Otherwise it is speed
        // × 55 capped at 42, so 0.5 blocks per tick targets 27.5.
        float flow = fast
                ? 35f * Mth.clamp(Math.abs(entity.getXRot()) / 60f, 0f, 1f)
                : (float) Mth.clamp(speed * 55.0, 0.0, 42.0);
        // Closes 18% of the gap per tick.
        s.sweep += (flow - s.sweep) * 0.18f;

        // Dash lean: eased toward horizontal.
        s.leanO = s.lean;
        s.lean += ((fast ? 1f : 0f) - s.lean) * 0.18f;

        if (s.rayOn) {
            s.rayTicks++;
        }
        // Pre-increment: the stab is visible at ticks 0 to 8 and resets on the step that would
        // make it 9.
        if (s.stabTicks >= 0 && ++s.stabTicks > 8) {
            s.stabTicks = -1;
        }
        if (s.waveTicks >= 0 && ++s.waveTicks > 12) {
            s.waveTicks = -1;
        }
        // Checked after the increment, so the gust fires on the step from 3 to 4, just as swing
        // begins.
        if (s.waveTicks == 4) {
            ClientDarkEffects.gust(entity, s.waveRange);
        }
        if (s.guardTicks >= 0 && ++s.guardTicks > 18) {
            s.guardTicks = -1;
        }

        // A state can go once it is fully folded and its flight mode is 0; a nonzero flight keeps
        // it even with the wings folded.
        return !s.deployed && s.open <= 0f && s.flight == 0;
    }

    /** Steps own and external states apart; external ones stay while held. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel level = client.level;
        // On a level change this tick only clears and returns, so the first tick in a new level
        // steps nothing.
        if (level != world) {
            STATES.clear();
            EXTERNAL.clear();
            HOLDS.clear();
            world = level;
            return;
        }
        // Nothing advances while the game is paused, so timers and easing freeze with it.
        if (level == null || client.isPaused()) {
            return;
        }
        // The cast to LivingEntity runs only for live entities, thanks to the short-circuit ||.
        // Other entries are dropped, and live ones step and go when step reports they can.
        STATES.entrySet().removeIf(entry -> {
            Entity found = level.getEntity(entry.getKey());
            boolean alive = found instanceof LivingEntity living && !living.isRemoved();
            return !alive || step(entry.getValue(), (LivingEntity) found);
        });
        // An external state goes with its holders when its entity is gone; a folded one stays
        // while any token still holds it.
        EXTERNAL.entrySet().removeIf(entry -> {
            Entity found = level.getEntity(entry.getKey());
            boolean alive = found instanceof LivingEntity living && !living.isRemoved();
            if (!alive) {
                HOLDS.remove(entry.getKey());
                return true;
            }
            return step(entry.getValue(), (LivingEntity) found) && !HOLDS.containsKey(entry.getKey());
        });
    }

    // --- dash lean: the body pitches about a pivot 0.9 up, pushed in Pre
    // and popped in Post.

    private static boolean leaning;

    /**
     * Reads only STATES, so external wings never lean or freeze the legs.
     */
    @SubscribeEvent
    public static void renderPre(RenderPlayerEvent.Pre<?> event) {
        // The render state carries the entity id.
        AvatarRenderState render = event.getRenderState();
        State state = STATES.get(render.id);
        if (state == null) {
            return;
        }
        if (state.flight == 2) {
            // In the dash the legs hold still.
            if (Minecraft.getInstance().level != null
                    && Minecraft.getInstance().level.getEntity(render.id) instanceof LivingEntity entity) {
                entity.walkAnimation.update(0f, 1f, 1f);
                entity.walkAnimation.update(0f, 1f, 1f);
            }
            render.walkAnimationSpeed = 0f;
        }
        float partial = event.getPartialTick();
        // Eased lean blended by the partial tick.
        float t = Mth.lerp(partial, state.leanO, state.lean);
        // Below 0.01 no pose is pushed and leaning stays false, so renderPost pops nothing.
        if (t < 0.01f) {
            return;
        }
        float yaw = render.bodyRot;
        // Pitch about the X axis in the body's own yaw frame.
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        pose.translate(0, 0.9, 0);
        pose.mulPose(Axis.YP.rotationDegrees(-yaw));
        // The pitch is lean × (90 + view pitch): at full lean and xRot 0 the body lies flat at
        // 90°, and looking down 30° gives 120°.
        pose.mulPose(Axis.XP.rotationDegrees(t * (90f + render.xRot)));
        pose.mulPose(Axis.YP.rotationDegrees(yaw));
        pose.translate(0, -0.9, 0);
        // Set only after a push, so renderPost pops exactly the pose pushed here.
        leaning = true;
    }

    @SubscribeEvent
    public static void renderPost(RenderPlayerEvent.Post<?> event) {
        if (leaning) {
            event.getPoseStack().popPose();
            leaning = false;
        }
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Logout forgets every state and the level, so the next level starts empty.
        STATES.clear();
        EXTERNAL.clear();
        HOLDS.clear();
        world = null;
    }
}
