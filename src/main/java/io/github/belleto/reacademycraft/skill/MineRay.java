/*
 * Server logic of a held mining ray in three enum variants. start pays an upfront cost and stores
 * a Session under the player's UUID in ACTIVE. Every server player tick then re-checks the
 * session, charges this tick's CP, casts a ray along the look, adds wear to the block hit and
 * breaks it once the wear reaches its hardness. The client keeps the slot alive through renew;
 * with no renew for more than HEARTBEAT_TICKS the tick ends the session. stop removes the session
 * and sends an off SkillVisual to trackers, and ACTIVE is emptied when the server stops.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.SkillSounds;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.SkillVisualMove;
import io.github.belleto.reacademycraft.world.AcademySounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Mine Ray, in three variants sharing one session: held, a ray along the look wears down the block
 * it rests on and breaks it, with its drops, where the config allows. Each variant has its own id,
 * proficiency, reach, speed and hardest block; the lucky one sometimes drops a block's loot twice.
 */
@EventBusSubscriber(modid = "academy")
public enum MineRay {
    /**
     * Arguments in order: id path, startup sound, reach at proficiency 0 and 1, wear per tick at 0
     * and 1, hardest block, CP per tick at 0 and 1. BASIC thus reaches 10 to 16 blocks and costs 3
     * to 2 CP a tick.
     */
    BASIC("mine_ray_basic", AcademySoundIds.MD_MINE_BASIC_STARTUP, 10, 16, 0.2F, 0.4F, 5F, 3F, 2F),
    EXPERT("mine_ray_expert", AcademySoundIds.MD_MINE_EXPERT_STARTUP, 16, 24, 0.5F, 1.0F, 50F, 5F, 3F),
    LUCK("mine_ray_luck", AcademySoundIds.MD_MINE_LUCK_STARTUP, 16, 24, 0.4F, 0.8F, 50F, 6F, 4F);

    /**
     * Longest gap, in game ticks, allowed between renews before tick ends the session.
     */
    public static final int HEARTBEAT_TICKS = 10;
    /** Proficiency per block broken. */
    public static final float GAIN = 0.002F;

    private final Identifier id;
    private final Identifier startup;
    /**
     * Each From/To pair is the value at proficiency 0 and at 1; hardest is handed to
     * MdCasts.mayBreak as the limit of blocks the variant may break.
     */
    private final float rangeFrom, rangeTo, speedFrom, speedTo, hardest, cpFrom, cpTo;

    MineRay(String path, Identifier startup, float rangeFrom, float rangeTo, float speedFrom, float speedTo,
            float hardest, float cpFrom, float cpTo) {
        this.id = Identifier.fromNamespaceAndPath("academy", path);
        this.startup = startup;
        this.rangeFrom = rangeFrom;
        this.rangeTo = rangeTo;
        this.speedFrom = speedFrom;
        this.speedTo = speedTo;
        this.hardest = hardest;
        this.cpFrom = cpFrom;
        this.cpTo = cpTo;
    }

    public Identifier id() {
        return id;
    }

    /** Ray reach in blocks. */
    public double range(float p) {
        return ArcGen.lerp(rangeFrom, rangeTo, p);
    }

    /** Hardness worn away per tick. */
    public float speed(float p) {
        return ArcGen.lerp(speedFrom, speedTo, p);
    }

    /** CP per tick of mining. */
    public float cpPerTick(float p) {
        return ArcGen.lerp(cpFrom, cpTo, p);
    }

    /** Overload per block broken (2 → 1). */
    public static float overload(float p) {
        return ArcGen.lerp(2, 1, p);
    }

    /** Chance that {@link #LUCK} drops a block's loot a second time (0.2 → 0.5). */
    public static float luck(float p) {
        return ArcGen.lerp(0.2F, 0.5F, p);
    }

    /**
     * State of one running ray. level, preset and slot are captured at start so tick can end the
     * session after a level change or when the slot no longer holds the skill; target and worn
     * track wear on the current block; shown is the last ray end sent to clients.
     */
    private static final class Session {
        final MineRay variant;
        final Level level;
        final int preset;
        final int slot;
        long heartbeat;
        @Nullable BlockPos target;
        float worn;
        Vec3 shown;

        Session(MineRay variant, ServerPlayer player, PlayerAbilityData data, int slot, Vec3 end) {
            this.variant = variant;
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            // The heartbeat starts at the current game time, so a fresh session has the full
            // HEARTBEAT_TICKS before it needs its first renew.
            this.heartbeat = level.getGameTime();
            this.shown = end;
        }
    }

    /**
     * At most one session per player UUID, whatever the variant.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    /** The running variant, or null. */
    @Nullable
    public static MineRay mining(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? null : s.variant;
    }

    /**
     * Returns an empty string on success or when a session already runs, otherwise a refusal key.
     * The refusal check runs first, so a refused start is reported even while a ray is running.
     */
    public static String start(MineRay variant, ServerPlayer player, PlayerAbilityData data, int slot) {
        String refused = MdCasts.refusal(player, data, variant.id, MdCasts.slotHolds(data, variant.id, slot), false);
        if (!refused.isEmpty()) return refused;
        // A second start while mining is ignored without any charge, even for another variant.
        if (ACTIVE.containsKey(player.getUUID())) return "";
        float p = data.getProficiency(variant.id);
        // Starting costs five ticks' worth of CP and 5 overload.
        if (!data.consume(variant.id, variant.cpPerTick(p) * 5, 5, player.getAbilities().instabuild)) {
            return "academy.cast.cp";
        }
        // The session opens with the ray end MdCasts.aim gives at the variant's reach.
        Session session = new Session(variant, player, data, slot, MdCasts.aim(player, variant.range(p)));
        ACTIVE.put(player.getUUID(), session);
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SkillVisual(player.getId(), variant.id,
                variant.ordinal(), session.shown, player.getLookAngle(), (float) variant.range(p), true));
        MdCasts.play(player, variant.startup, 1.0F);
        // The loop condition compares with this exact session, so the sound ends once the session
        // is removed or replaced by a later start.
        SkillSounds.follow(player, AcademySounds.MD_MINE_LOOP.get(), SoundSource.PLAYERS, 0.8F, true,
                () -> ACTIVE.get(player.getUUID()) == session);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        // A renew for another slot is ignored, so a different key cannot keep this ray alive.
        if (s != null && s.slot == slot) s.heartbeat = player.level().getGameTime();
    }

    /** Release or cancel of the held slot. */
    public static void stop(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null && s.slot == slot) stop(player);
    }

    /**
     * Every ending goes through here; with no session it does nothing, so repeated calls send
     * nothing more. The off visual carries a range of 0.
     */
    public static void stop(ServerPlayer player) {
        Session s = ACTIVE.remove(player.getUUID());
        if (s == null) return;
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SkillVisual(player.getId(), s.variant.id,
                s.variant.ordinal(), s.shown, player.getLookAngle(), 0F, false));
    }

    private static void tick(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        Identifier id = s.variant.id;
        PlayerAbilityData data = MdCasts.data(player);
        boolean creative = player.getAbilities().instabuild;
        // Any of these ends the session: skill not usable, another level, preset or slot no longer
        // matching, heartbeat lapsed, or this tick's CP not payable. consumeRunning is last, so
        // thanks to the short-circuit CP is charged only when all other checks pass.
        if (!MdCasts.usable(player, data, id) || s.level != player.level()
                || !PassiveSkills.sessionMatches(data, id, s.preset, s.slot)
                || player.level().getGameTime() - s.heartbeat > HEARTBEAT_TICKS
                || !data.consumeRunning(id, s.variant.cpPerTick(data.getProficiency(id)), 0F, creative)) {
            stop(player);
            return;
        }
        float p = data.getProficiency(id);
        Vec3 eye = player.getEyePosition();
        // Clip against block colliders, ignoring fluids, out to the variant's reach; a miss
        // reports the far end as its location, which is still sent as the ray end.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(
                s.variant.range(p))), ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = hit.getLocation();
        BlockPos pos = hit.getType() == HitResult.Type.MISS ? null : hit.getBlockPos();
        // Moving onto another block starts its wear over.
        if (pos == null || !pos.equals(s.target)) {
            // A miss clears the target too, so looking away and back restarts the wear from zero.
            s.target = pos;
            s.worn = 0F;
        }
        if (pos != null) {
            BlockState state = player.level().getBlockState(pos);
            // Example: BASIC at p=0 wears 0.2 a tick; a block of hardness 1.5 is done on the 8th
            // tick, since 0.2×7=1.4 is short and 0.2×8=1.6 is not.
            s.worn += s.variant.speed(p);
            // A block is done once the wear reaches its hardness; soft blocks still take one tick.
            if (s.worn >= Math.max(0.05F, state.getDestroySpeed(player.level(), pos))
                    && MdCasts.mayBreak(player, id, pos, s.variant.hardest)
                    && player.level().destroyBlock(pos, true, player)) {
                // LUCK rolls once per broken block; at p=0 the chance is 0.2. The state was read
                // before destruction, so dropResources drops that block's loot a second time.
                if (s.variant == LUCK && player.getRandom().nextFloat() < luck(p)) {
                    Block.dropResources(state, player.level(), pos);
                }
                // Overload is charged per block with no recovery wait (last argument 0); creative
                // adds none.
                data.chargeActionOverload(id, overload(p), creative, 0);
                data.addProficiency(id, GAIN);
                // Reset so the next tick treats whatever the ray hits as a fresh block.
                s.target = null;
                s.worn = 0F;
            }
        }
        // Only moves of more than 0.1 block (squared distance 0.01) are sent, so a still aim sends
        // no packets.
        if (end.distanceToSqr(s.shown) > 0.01) {
            s.shown = end;
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SkillVisualMove(player.getId(), id, end));
        }
        AbilitySyncEvents.sync(player, false);
    }

    /**
     * Refreshes the heartbeat first so a direct call never sees the session lapse.
     */
    public static void tickForTest(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null) s.heartbeat = player.level().getGameTime();
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // Fires for every player; client-side players fail the ServerPlayer test and are skipped.
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Dropping all sessions means none carries into a later server start in the same process.
        ACTIVE.clear();
    }
}
