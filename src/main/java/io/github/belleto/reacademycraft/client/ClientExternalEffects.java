/*
 * Shows effects that other mods request through the public presentation API, using the client's
 * own skill effects. play and start admit a request by checking the thread, the level, readiness,
 * the rules, the style kind and any followed entity. They then offer it to the per-owner book,
 * whose supplier hands it to a presenter through begin and show. update, end and clear move or
 * take back effects already running. Each client tick ages the book, retires finished effects
 * through stop and resends held shields, and each frame draws the rings that have no presenter. A
 * level change, an overlay, a resource reload or logging out drops every effect.
 */
package io.github.belleto.reacademycraft.client;

import com.mojang.blaze3d.PrimitiveTopology;

import io.github.belleto.reacademycraft.api.client.BeamResult;
import io.github.belleto.reacademycraft.api.client.EffectRequest;
import io.github.belleto.reacademycraft.api.client.EffectStyle;
import io.github.belleto.reacademycraft.api.client.ExternalPresentation;
import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.ArcGenEffect;
import io.github.belleto.reacademycraft.network.GroundshockEffect;
import io.github.belleto.reacademycraft.network.LightShieldState;
import io.github.belleto.reacademycraft.network.RailgunHandEffect;
import io.github.belleto.reacademycraft.network.SkillTrail;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.SkillVisualMove;
import io.github.belleto.reacademycraft.network.ThunderBoltEffect;
import io.github.belleto.reacademycraft.network.ThunderClapEffect;
import io.github.belleto.reacademycraft.network.VmWave;
import io.github.belleto.reacademycraft.skill.DarkMatterAirCannon;
import io.github.belleto.reacademycraft.skill.JetEngine;
import io.github.belleto.reacademycraft.skill.LightShieldGeometry;
import io.github.belleto.reacademycraft.skill.LightShieldMode;
import io.github.belleto.reacademycraft.skill.MarkTeleport;
import io.github.belleto.reacademycraft.skill.MineRay;
import io.github.belleto.reacademycraft.skill.ShiftTeleport;
import io.github.belleto.reacademycraft.skill.StormWing;
import io.github.belleto.reacademycraft.visual.ExternalBeamBook;
import io.github.belleto.reacademycraft.visual.ExternalEffectRules;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.AddClientReloadListenersEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;

import org.joml.Matrix4f;

/**
 * Client external effects: requests checked by {@link ExternalEffectRules}, kept in a book per owner and
 * shown through the presenters' external hooks, each style by the client effect of the skill it comes
 * from. One-shot styles retire when their presenter is done; lasting styles live while {@code start}
 * renews their lease, and take their presenter's state down when they go.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientExternalEffects {
    private ClientExternalEffects() {}

    /** Per-owner effect quota: default and clamp bounds. */
    public static final int DEFAULT_LIMIT = 32;
    public static final int MIN_LIMIT = 1;
    public static final int MAX_LIMIT = 256;
    /** Ticks a heaven ring takes to spread and fade. */
    public static final int HEAVEN_RING_TICKS = 20;
    /**
     * Largest heaven-ring scale renderFrame accepts; any other scale, including zero or a negative
     * one, draws at 1.
     */
    static final float MAX_RING_SCALE = 8f;

    /** How an effect leaves: done by itself, ended by its owner, or dropped with everything. */
    private enum Stop { FINISHED, ENDED, DROPPED }

    /** One live effect; the object itself is the holder token handed to the presenters. */
    private static final class Effect {
        final EffectRequest request;
        /**
         * Starts as the request's position and is changed later by move, so it can differ from
         * request.position().
         */
        Vec3 position;
        @Nullable
        Vec3 target;
        /**
         * Book tick up to which a lasting effect stays; start sets it and renews it to now plus
         * EFFECT_LEASE_TICKS, and finished ends the effect once the book's tick passes it.
         */
        long leaseUntil;
        /**
         * Ticks since the effect began, counted only on ticks that run unpaused with no overlay;
         * rings time out by it.
         */
        int age;
        /** The presenter's own entry for this effect, where the presenter hands one out. */
        @Nullable
        Object shown;
        /** Light shield packets count up, so the presenter takes each as news. */
        int sequence;

        Effect(EffectRequest request) {
            this.request = request;
            this.position = request.position();
            this.target = request.target();
        }

        EffectStyle style() {
            return request.style();
        }

        int entityId() {
            return request.entityId();
        }
    }

    /**
     * Holds the effects by owner mod id and effect id, and provides the quota handling, the result
     * counts and the tick that leases are measured in.
     */
    private static final ExternalBeamBook<Effect> BOOK = new ExternalBeamBook<>();
    private static final RandomSource RANDOM = RandomSource.create();
    @Nullable
    private static ClientLevel world;
    /**
     * Render figures for diagnostics: the last frame's quad count, batch count and time, and the
     * quad total across frames.
     */
    private static int lastFrameQuads;
    private static int lastFrameBatches;
    private static long lastFrameNanos;
    private static long totalQuads;

    public static int limit() {
        // Read from client settings on every call and clamped to 1..256, so a changed setting
        // applies from the next offer; the default is 32.
        return ClientSettings.getInt("externalEffectsPerOwner", DEFAULT_LIMIT, MIN_LIMIT, MAX_LIMIT);
    }

    private static void onMainThread() {
        // The entry points that change the book or the presenters check this first, because both
        // are plain static state.
        if (!Minecraft.getInstance().isSameThread()) {
            throw new IllegalStateException("ExternalPresentation must be called on the client main thread");
        }
    }

    private static void currentWorld() {
        ClientLevel level = Minecraft.getInstance().level;
        // By reference: any new level drops every effect of the old one first.
        if (world != level) {
            // The effects are dropped before the new level is recorded, so leaving a world, which
            // gives a null level, also clears them.
            dropAll();
            world = level;
        }
    }

    private static void dropAll() {
        for (Effect e : BOOK.all()) stop(e, Stop.DROPPED);
        BOOK.cancelAll();
    }

    /** The followed entity, when the request names one: present, alive and with the same UUID. */
    @Nullable
    private static Entity entity(EffectRequest request) {
        ClientLevel level = Minecraft.getInstance().level;
        // A negative id or a missing UUID means the request follows no entity.
        if (level == null || request.entityId() < 0 || request.entityUuid() == null) return null;
        Entity entity = level.getEntity(request.entityId());
        // The UUID check stops a reused numeric id from attaching the effect to a different
        // entity.
        return entity != null && entity.isAlive() && entity.getUUID().equals(request.entityUuid()) ? entity : null;
    }

    /** Checks shared by play and start; null when the request may be offered. */
    @Nullable
    private static BeamResult admit(@Nullable EffectRequest req, boolean lasting) {
        Minecraft mc = Minecraft.getInstance();
        // Without a world or a player, or while an overlay is showing, the request is not ready;
        // the rules are not consulted.
        if (mc.level == null || mc.player == null || mc.gui.overlay() != null) return BeamResult.NOT_READY;
        // The rules get the request, the current dimension and a test for loaded mods; a non-null
        // result is the refusal to report.
        BeamResult refused = ExternalEffectRules.check(req, mc.level.dimension().identifier(),
                id -> ModList.get().isLoaded(id));
        if (refused != null) return refused;
        // play takes one-shot styles and start lasting ones; the other pairing is a malformed call.
        if (req.style().lasting() != lasting) return BeamResult.INVALID;
        // A request that names an entity must find it alive, with the same UUID, at admission;
        // otherwise it is invalid.
        if (req.entityId() >= 0 && entity(req) == null) return BeamResult.INVALID;
        return null;
    }

    private static String owner(@Nullable EffectRequest req) {
        // Refusals of a null request, or of one without an owner, are recorded under the empty
        // owner.
        return req == null || req.ownerModId() == null ? "" : req.ownerModId();
    }

    /** See {@link ExternalPresentation#play}. */
    public static BeamResult play(EffectRequest req) {
        onMainThread();
        currentWorld();
        BeamResult refused = admit(req, false);
        if (refused != null) {
            // The refusal is recorded with the book under the owner before it is returned, which
            // is where diagnostics reads its counts.
            BOOK.refuse(owner(req), refused);
            return refused;
        }
        // The presenter is started inside the supplier given to the book, which leaves the
        // duplicate and quota decisions to the book.
        return BOOK.offer(req.ownerModId(), req.effectId(), limit(), () -> begin(new Effect(req)));
    }

    /** See {@link ExternalPresentation#startEffect}: a repeat with the same owner and id renews the lease. */
    public static BeamResult start(EffectRequest req) {
        onMainThread();
        currentWorld();
        BeamResult refused = admit(req, true);
        // Only an admitted request looks for a live effect with the same owner and id.
        Effect live = refused == null ? BOOK.get(req.ownerModId(), req.effectId()) : null;
        // Renewing with a different style is refused rather than swapped, because the live
        // presenter state belongs to the old style.
        if (live != null && live.style() != req.style()) refused = BeamResult.INVALID;
        if (refused != null) {
            BOOK.refuse(owner(req), refused);
            return refused;
        }
        // A renewal extends the lease, takes the new points and reports DUPLICATE, recorded as
        // such, instead of starting a second presenter.
        if (live != null) {
            live.leaseUntil = BOOK.now() + ExternalPresentation.EFFECT_LEASE_TICKS;
            move(live, req.position(), req.target());
            BOOK.refuse(req.ownerModId(), BeamResult.DUPLICATE);
            return BeamResult.DUPLICATE;
        }
        return BOOK.offer(req.ownerModId(), req.effectId(), limit(), () -> {
            Effect e = begin(new Effect(req));
            // The lease is set inside the supplier, after begin, so only an effect the book takes
            // gets one.
            e.leaseUntil = BOOK.now() + ExternalPresentation.EFFECT_LEASE_TICKS;
            return e;
        });
    }

    public static boolean update(String ownerModId, long effectId, @Nullable Vec3 position, @Nullable Vec3 target) {
        onMainThread();
        Effect e = BOOK.get(ownerModId, effectId);
        // An unknown effect, or a call made while no level is recorded, returns false and moves
        // nothing.
        if (e == null || world == null) return false;
        EffectRequest r = e.request;
        // A null argument keeps the current point, so a caller can move just one end.
        Vec3 at = position != null ? position : e.position;
        Vec3 to = target != null ? target : e.target;
        // The moved effect must still pass the rules it was admitted under.
        if (ExternalEffectRules.check(new EffectRequest(r.ownerModId(), r.effectId(), r.dimension(), r.style(), at, to,
                r.entityId(), r.entityUuid(), r.scale()), world.dimension().identifier(),
                id -> ModList.get().isLoaded(id)) != null) {
            return false;
        }
        // The caller's raw target is passed on, so a null target keeps the stored one and does not
        // count as a hit.
        move(e, at, target);
        return true;
    }

    /** Takes the new points and hands them on to the presenter; a changed target counts as a new hit for {@link #guard}. */
    private static void move(Effect e, Vec3 position, @Nullable Vec3 target) {
        e.position = position;
        // A target equal by value to the stored one is not a hit, so resending the same point does
        // not turn guarding wings again.
        boolean hit = target != null && !target.equals(e.target);
        if (hit) e.target = target;
        // Styles without a target use their position as the end point.
        Vec3 end = e.target != null ? e.target : e.position;
        switch (e.style()) {
            case ORB -> ClientMdEffects.moveOrb(e.shown, orbOffset(e));
            case ARC_CONTINUOUS -> ClientChargingArc.move(e.shown, e.position, end);
            case ARC_SURROUND, ARC_SURROUND_NORMAL, ARC_SURROUND_BOLD ->
                    ClientChargingSurround.move(e.shown, e.position);
            case RIPPLE -> ClientThunderClapPresentation.move(e.shown, e.position);
            case LIGHT_SHIELD -> shield(e, true);
            case PLASMA_CANNON -> ClientPlasmaCannonEffect.move(e.shown, e.position);
            case MINE_RAY_BASIC, MINE_RAY_EXPERT, MINE_RAY_LUCK ->
                    ClientMineRayEffect.move(new SkillVisualMove(e.entityId(), visualSkill(e.style()), end));
            // For styles not listed here, only the stored points change; their presenter gets no
            // move.
            default -> {
            }
        }
        // Guarding runs after the presenter has moved, and only for a changed target.
        if (hit) guard(e);
    }

    /** A target on wings is where a hit came from, so they guard that side. */
    private static void guard(Effect e) {
        if (e.style() == EffectStyle.DARK_WINGS && e.target != null && world != null
                && world.getEntity(e.entityId()) instanceof LivingEntity living) {
            ClientDarkWings.guardExternal(e.entityId(), ClientDarkWings.guardDirection(living, e.target));
        }
    }

    public static boolean end(String ownerModId, long effectId) {
        onMainThread();
        Effect e = BOOK.get(ownerModId, effectId);
        // The presenter is told first, while the book still holds the effect; then the book drops
        // it and reports whether it existed.
        if (e != null) stop(e, Stop.ENDED);
        return BOOK.end(ownerModId, effectId);
    }

    public static int clear(String ownerModId) {
        onMainThread();
        // Every owned effect is stopped before the book clears them; the count returned comes from
        // the book.
        for (Effect e : BOOK.owned(ownerModId)) stop(e, Stop.ENDED);
        return BOOK.clear(ownerModId);
    }

    public static int active(String ownerModId) {
        return BOOK.active(ownerModId);
    }

    public static ExternalPresentation.Diagnostics diagnostics(String ownerModId) {
        // Per-owner counts come from the book; the total and the frame figures are shared by all
        // owners and describe the last rendered frame.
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

    /** Hands a newly accepted effect to its presenter. */
    private static Effect begin(Effect e) {
        int id = e.entityId();
        switch (e.style()) {
            // Wings and halo are held with the Effect itself as the token, and the air cannon uses
            // it as the gust owner, so stop can release exactly this holder.
            case DARK_WINGS -> {
                ClientDarkWings.holdExternal(id, e, false);
                guard(e);
            }
            case DARK_WING_STAB -> {
                // The wings snap open for the thrust rather than ramping up first.
                ClientDarkWings.holdExternal(id, e, true);
                ClientDarkWings.stabExternal(id, e.target, RANDOM);
            }
            case DARK_HALO -> ClientDarkBody.holdExternal(id, e);
            case DARK_AIR_CANNON -> ClientDarkEffects.gustExternal(world, e.position, e.target, e);
            // Every other style goes through show, and the entry it returns is kept in shown for
            // move, finished and stop.
            default -> e.shown = show(e);
        }
        return e;
    }

    /**
     * Shows the effect through the client effect of its skill and returns that presenter's entry, if it hands
     * one out; emerge and heaven rings are drawn each frame from the book.
     */
    @Nullable
    private static Object show(Effect e) {
        int id = e.entityId();
        Vec3 at = e.position;
        Vec3 to = e.target;
        float scale = e.request.scale();
        return switch (e.style()) {
            case ARC_WEAK, ARC_STRONG ->
                    ClientArcGenEffect.receive(new ArcGenEffect(id, at, to, e.style() == EffectStyle.ARC_STRONG));
            case ARC_AREA -> ClientThunderBoltEffect.receive(new ThunderBoltEffect(id, at, to, List.of()));
            // The rules leave these scales unchecked, so they are clamped to what the presenter takes.
            case ARC_BURST -> ClientIntensifyBurst.external(id, at, Mth.clamp(scale, 0F, 1F));
            case RIPPLE -> ClientThunderClapPresentation.external(at, Mth.clamp(scale, 0F, 1F));
            case LIGHTNING -> ClientThunderClap.receive(new ThunderClapEffect(e.request.dimension(), at));
            case TELEPORT_TRAIL, SHIFT_TRAIL -> ClientTeleporterBursts.receive(new SkillTrail(
                    e.style() == EffectStyle.SHIFT_TRAIL ? ShiftTeleport.ID : MarkTeleport.ID, at, to));
            // The wave's direction is the vector from the position to the target.
            case WAVE_RINGS -> ClientVmWaves.receive(new VmWave(at, to.subtract(at), scale));
            // Splash styles pass no start point, so their thread is drawn only from the entity's
            // hand while that entity is loaded here.
            case BLOOD_SPLASH, BLOOD_SPLASH_LARGE, CRITICAL_FORMULA -> ClientBloodRetro.external(id, null, at);
            // A spray starts its thread at the position and bursts at the target.
            case BLOOD_SPRAY -> ClientBloodRetro.external(id, at, to);
            // Scale is used as the debris radius in blocks.
            case GROUND_DEBRIS -> ClientGroundshock.receive(new GroundshockEffect(id, floor(at, scale)));
            case RAILGUN_HAND -> ClientRailgunHand.receive(new RailgunHandEffect(id));
            // The orb's returned entry becomes shown, which moveOrb and endOrb later receive.
            case ORB -> ClientMdEffects.orb(id, e.request.entityUuid(), orbOffset(e));
            case ARC_CONTINUOUS -> ClientChargingArc.external(id, at, to);
            case ARC_SURROUND, ARC_SURROUND_NORMAL, ARC_SURROUND_BOLD ->
                    ClientChargingSurround.external(id, e.style() == EffectStyle.ARC_SURROUND_BOLD, at, scale);
            case PLASMA_CANNON -> ClientPlasmaCannonEffect.external(id, at);
            // Shields and skill visuals keep no entry here; they are addressed by entity id and
            // switched off in stop.
            case LIGHT_SHIELD -> {
                shield(e, true);
                yield null;
            }
            case JET_SHIELD, STORM_WING, MINE_RAY_BASIC, MINE_RAY_EXPERT, MINE_RAY_LUCK -> {
                visual(e, true);
                yield null;
            }
            case DARK_FEATHER_BALL -> {
                // From the entity's wings, at the target or along its look as far as the wave reaches.
                Entity who = entity(e.request);
                Vec3 eye = who.getEyePosition();
                ClientDarkEffects.gustExternal(world, eye,
                        to != null ? to : eye.add(who.getLookAngle().scale(DarkMatterAirCannon.range(1F))), e);
                yield null;
            }
            // Styles not listed, the rings among them, leave shown null.
            default -> null;
        };
    }

    /** The ground under {@code at}: the blocks of a disc of {@code radius}, its centre first. */
    private static List<BlockPos> floor(Vec3 at, float radius) {
        // A radius below 1 gives only the centre block. Radius 1 adds the four edge neighbours,
        // whose squared distance 1 is within 1, for five blocks. Radius 1.5 also takes the
        // corners, because 2 ≤ 2.25, for nine blocks.
        BlockPos below = BlockPos.containing(at).below();
        List<BlockPos> blocks = new ArrayList<>(List.of(below));
        int r = (int) radius;
        for (int x = -r; x <= r; x++) {
            for (int z = -r; z <= r; z++) {
                if ((x != 0 || z != 0) && x * x + z * z <= radius * radius) blocks.add(below.offset(x, 0, z));
            }
        }
        return blocks;
    }

    /** An orb stands at its position, kept as an offset from its entity when it follows one. */
    private static Vec3 orbOffset(Effect e) {
        Entity owner = e.entityId() >= 0 ? entity(e.request) : null;
        // With no followed entity, the offset is just the absolute position.
        return owner == null ? e.position : e.position.subtract(owner.position());
    }

    /** The skill whose {@link SkillVisual} draws the style. */
    private static Identifier visualSkill(EffectStyle style) {
        return switch (style) {
            case JET_SHIELD -> JetEngine.ID;
            case STORM_WING -> StormWing.ID;
            case MINE_RAY_EXPERT -> MineRay.EXPERT.id();
            case MINE_RAY_LUCK -> MineRay.LUCK.id();
            default -> MineRay.BASIC.id();
        };
    }

    /** Switches the entity's skill visual; each receiver keeps only its own skill's. */
    private static void visual(Effect e, boolean on) {
        // The same packet goes to every receiver. It points at the target when one is set,
        // otherwise at the position.
        SkillVisual visual = new SkillVisual(e.entityId(), visualSkill(e.style()), StormWing.HOVER,
                e.target != null ? e.target : e.position, Vec3.ZERO, 0F, on);
        ClientJetEngineEffect.receive(visual);
        ClientStormWingEffect.receive(visual);
        ClientMineRayEffect.receive(visual);
    }

    /**
     * Sends the shield's state, facing from its position to its target. Its token is negative, so it never
     * matches a session the server hands out.
     */
    private static void shield(Effect e, boolean alive) {
        Vec3 n = LightShieldGeometry.unit(e.target.subtract(e.position), new Vec3(0, 0, 1));
        // sequence grows with every send, including the last one, whose alive is false.
        ClientLightShieldEffect.receive(new LightShieldState(e.request.dimension(), e.entityId(),
                -1L - System.identityHashCode(e), ++e.sequence, alive, (float) n.x, (float) n.y, (float) n.z,
                e.request.scale(), LightShieldMode.DEFAULT));
    }

    private static boolean finished(Effect e) {
        if (e.style().lasting()) {
            // A lasting effect ends once the book's tick passes its lease, or once the entity it
            // follows is gone. Renewed at book tick 100, it stays while now is at most 100 plus
            // EFFECT_LEASE_TICKS.
            return BOOK.now() > e.leaseUntil || e.entityId() >= 0 && entity(e.request) == null;
        }
        return switch (e.style()) {
            // A stab ends when its entity is gone, or when the wings no longer act for it.
            case DARK_WING_STAB -> entity(e.request) == null
                    || e.age > 0 && !ClientDarkWings.externalActing(e.entityId(), true);
            case DARK_AIR_CANNON, DARK_FEATHER_BALL -> !ClientDarkEffects.gusting(e);
            case DARK_EMERGE_RING -> e.age >= ClientDarkBeetleSummon.EXTERNAL_TICKS;
            case HEAVEN_RING -> e.age >= HEAVEN_RING_TICKS;
            // Lightning lasts while the bolt entity its presenter returned is alive.
            case LIGHTNING -> !(e.shown instanceof Entity bolt && bolt.isAlive());
            case TELEPORT_TRAIL, SHIFT_TRAIL -> !ClientTeleporterBursts.shown(e.shown);
            // Remaining one-shots end once EmFx no longer reports their entry as shown.
            default -> !EmFx.shown(e.shown);
        };
    }

    /** Takes the effect back from its presenter: finished and ended wings fold, dropped ones vanish. */
    private static void stop(Effect e, Stop how) {
        int id = e.entityId();
        switch (e.style()) {
            case DARK_WINGS, DARK_WING_STAB -> {
                if (how == Stop.DROPPED) {
                    ClientDarkWings.dropExternal(id, e);
                    return;
                }
                if (how == Stop.ENDED) {
                    boolean stab = e.style() == EffectStyle.DARK_WING_STAB;
                    // An ended hold or stab first cancels a wing action of the same kind that is
                    // still running, then releases the holder like a finished one.
                    if (ClientDarkWings.externalActing(id, stab)) ClientDarkWings.cancelExternal(id, stab);
                }
                ClientDarkWings.releaseExternal(id, e);
            }
            case DARK_HALO -> ClientDarkBody.releaseExternal(id, e);
            case DARK_AIR_CANNON, DARK_FEATHER_BALL -> {
                // A finished gust has already run its course, so only ended or dropped ones are
                // cut short.
                if (how != Stop.FINISHED) ClientDarkEffects.endGusts(e);
            }
            // A one-shot that finished is already gone; anything else goes now.
            case LIGHTNING -> {
                if (e.shown instanceof Entity bolt) bolt.discard();
            }
            case TELEPORT_TRAIL, SHIFT_TRAIL -> ClientTeleporterBursts.remove(e.shown);
            case ORB -> ClientMdEffects.endOrb(e.shown);
            // The shield gets one last state under the same token, with alive false.
            case LIGHT_SHIELD -> shield(e, false);
            case JET_SHIELD, STORM_WING, MINE_RAY_BASIC, MINE_RAY_EXPERT, MINE_RAY_LUCK -> visual(e, false);
            // This covers the entries from the EmFx stores, such as arcs, surrounds and blood.
            default -> EmFx.remove(e.shown);
        }
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // Runs before the readiness checks, so a level change drops effects even while there is no
        // player.
        currentWorld();
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null) return;
        // As with beams, an overlay drops everything even while paused; a pause alone freezes them.
        if (mc.gui.overlay() != null) {
            dropAll();
            return;
        }
        if (mc.isPaused()) return;
        // The book's clock moves first, so finished compares leases against this tick.
        BOOK.advance();
        // Ages rise before retiring, so an effect begun since the last tick is tested at age 1.
        for (Effect e : BOOK.all()) e.age++;
        // Each finished effect is stopped before the predicate returns true to the book.
        BOOK.retire(e -> {
            if (!finished(e)) return false;
            stop(e, Stop.FINISHED);
            return true;
        });
        // The presenter drops a shield that has no news for a while; a held one keeps sending.
        for (Effect e : BOOK.all()) if (e.style() == EffectStyle.LIGHT_SHIELD) shield(e, true);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void render(ExtractLevelRenderStateEvent extract) {
        // Lowest priority places this after the event's other listeners; drawing happens in the
        // after-particles stage.
        WorldSubmits.on(extract, WorldSubmits.Stage.AFTER_PARTICLES, ClientExternalEffects::renderFrame);
    }

    /** Draws the styles that have no presenter state of their own: emerge rings and heaven rings. */
    private static void renderFrame(WorldFrame frame) {
        // The frame figures are reset on every frame, so a frame that draws nothing reports zeros.
        lastFrameQuads = 0;
        lastFrameBatches = 0;
        lastFrameNanos = 0L;
        Minecraft mc = Minecraft.getInstance();
        // A frame from a level other than the recorded one draws nothing until currentWorld next
        // runs and drops the old effects.
        if (mc.level != world || mc.player == null || mc.gui.overlay() != null) return;
        List<Effect> effects = BOOK.all();
        if (effects.isEmpty()) return;
        long started = System.nanoTime();
        float partial = frame.getPartialTick().getGameTimeDeltaPartialTick(false);
        Vec3 cam = frame.getCamera().position();
        Immediate.Vertices rings = null;
        for (Effect e : effects) {
            if (e.style() == EffectStyle.DARK_EMERGE_RING) {
                // Emerge rings draw themselves and report their quads; one that draws nothing adds
                // no batch.
                int drawn = ClientDarkBeetleSummon.drawExternal(frame.getPoseStack(), cam, e.position, e.age + partial);
                lastFrameQuads += drawn;
                if (drawn > 0) lastFrameBatches++;
            } else if (e.style() == EffectStyle.HEAVEN_RING) {
                // t runs from 0 to 1 over HEAVEN_RING_TICKS, smoothed by the partial tick; at age
                // 10 with partial 0, t is 0.5.
                float t = Mth.clamp((e.age + partial) / HEAVEN_RING_TICKS, 0, 1);
                // Render state is set up once, on the first heaven ring, and all heaven rings
                // share one quad batch.
                if (rings == null) {
                    Immediate.setShader(Immediate.Shader.COLOR);
                    Immediate.enableBlend();
                    Immediate.additiveBlendFunc();
                    Immediate.disableCull();
                    Immediate.depthMask(false);
                    rings = Immediate.begin(PrimitiveTopology.QUADS);
                }
                Matrix4f pose = frame.getPoseStack().last().pose();
                // Spreads from half a block to three times its scale, thinning and fading as it goes. The
                // rules leave this scale unchecked, so an unusable one draws at 1.
                float scale = e.request.scale() > 0 && e.request.scale() <= MAX_RING_SCALE ? e.request.scale() : 1f;
                // At scale 1 the radius grows from 0.5 to 3; at t 0.5 it is 1.75.
                float radius = (0.5f + 2.5f * t) * scale;
                Vec3 at = e.position.subtract(cam);
                // Two rings per effect: a wide, faint halo 0.15 further out, then the main band,
                // which thins from 0.17 to 0.02 as it fades.
                ClientHeavenEffects.ring(rings, pose, at, radius + 0.15f, 0.5f, 1f, 0.95f, 0.75f, 0.2f * (1 - t));
                ClientHeavenEffects.ring(rings, pose, at, radius, 0.15f * (1 - t) + 0.02f, 1f, 0.95f, 0.75f, 1 - t);
                lastFrameQuads += 2 * ClientHeavenEffects.SEGMENTS;
            }
        }
        // The changed render state is restored only if a heaven batch was opened.
        if (rings != null) {
            rings.end();
            lastFrameBatches++;
            Immediate.depthMask(true);
            Immediate.enableCull();
            Immediate.defaultBlendFunc();
        }
        totalQuads += lastFrameQuads;
        // Time covers only the drawing loop, measured from just before the first effect.
        lastFrameNanos = System.nanoTime() - started;
    }

    @SubscribeEvent
    public static void registerReload(AddClientReloadListenersEvent event) {
        // A resource reload drops every effect but keeps the recorded level.
        event.addListener(Identifier.fromNamespaceAndPath("academy", "client_external_effects"),
                (ResourceManagerReloadListener) manager -> dropAll());
    }

    @SubscribeEvent
    public static void externalEffectLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        dropAll();
        // world is cleared after dropping, so the next currentWorld treats whatever level then
        // exists as new.
        world = null;
    }
}
