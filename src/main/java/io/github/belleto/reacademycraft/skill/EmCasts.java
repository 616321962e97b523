/*
 * Server-side helpers shared by the Electromaster skills, with the start and per-tick checks
 * handed to MdCasts under the Electromaster category. A held session records the level, preset,
 * key slot and a game-time heartbeat. renew refreshes that heartbeat, and holds drops the session
 * once renewals stop for more than HEARTBEAT_TICKS. Each skill builds its session map through
 * sessions so the server-stop hook can clear them all. Every player tick runs each skill's tick in
 * list order, and logout, dimension change and respawn run every skill's stop. The look-line
 * helpers find blocks and metal blocks, and show, visual and play send effects and sounds to
 * nearby players.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.network.SkillSounds;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.SkillVisualMove;
import io.github.belleto.reacademycraft.visual.LegacyChargingArcPose;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * What the Electromaster skills share: the start checks, the held-key session and its heartbeat,
 * metal blocks, effect fan-out and sounds, and one set of lifecycle hooks for all their sessions.
 */
@EventBusSubscriber(modid = "academy")
public final class EmCasts {
    public static final Identifier CATEGORY = AbilityCategory.ELECTROMASTER.id();
    /** Players this close to the caster see its effects. */
    static final double VIEW = 64.0;
    /** A held key missing its renew for longer than this is taken as released. */
    static final int HEARTBEAT_TICKS = 10;

    /** Block id words of the iron-bearing blocks magnetism grips. */
    private static final Set<String> METALS = Set.of("iron", "steel", "anvil", "rail", "chain", "hopper",
            "cauldron", "lantern");

    /** The session skills, ticked and ended here in this order. */
    private static final List<Consumer<ServerPlayer>> TICKS = List.of(CurrentCharging::tick,
            MagneticMovement::tick, MagneticManipulation::tick, BodyIntensify::tick, Railgun::tick,
            ThunderClap::tick);
    private static final List<Consumer<ServerPlayer>> STOPS = List.of(CurrentCharging::stop,
            MagneticMovement::stop, MagneticManipulation::stop, BodyIntensify::stop, Railgun::stop,
            ThunderClap::stop);
    /**
     * sessions() adds each map as a skill creates it. The list is read only in stopped, so every
     * map ever registered gets cleared there.
     */
    private static final List<Map<UUID, ?>> MAPS = new ArrayList<>();

    private EmCasts() {
    }

    /** A held session: the level, preset and key it started from, the last renew and its age. */
    static class Held {
        final Level level;
        final int preset;
        final int slot;
        long heartbeat;
        int age;

        Held(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            // The heartbeat starts at creation time, so a new session counts as freshly renewed.
            this.heartbeat = level.getGameTime();
        }
    }

    /** A session map of one skill; all of them are emptied when the server stops. */
    static <S> Map<UUID, S> sessions() {
        // The map is registered before it is returned, so it is cleared at server stop even if the
        // skill never stores an entry.
        Map<UUID, S> map = new HashMap<>();
        MAPS.add(map);
        return map;
    }

    @Nullable
    static PlayerAbilityData data(ServerPlayer player) {
        return MdCasts.data(player);
    }

    static boolean creative(ServerPlayer player) {
        return player.getAbilities().instabuild;
    }

    /** The start checks in their fixed order; "" when the cast may go ahead. */
    static String refusal(ServerPlayer player, PlayerAbilityData data, Identifier skill, boolean slotHolds,
                          boolean toggle) {
        return MdCasts.refusal(CATEGORY, player, data, skill, slotHolds, toggle);
    }

    /** Per-tick admission of a running session. */
    static boolean usable(ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill) {
        return MdCasts.usable(CATEGORY, player, data, skill);
    }

    /** Whether a held session still stands: usable, same level, preset and key, renewed in time. */
    static boolean holds(ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill, Held session) {
        // Heartbeat example: renewed at game time 100, the session still holds at 110 (the
        // difference equals HEARTBEAT_TICKS) and drops at 111. The session also ends as soon as
        // any menu other than the player's own inventory is open.
        return usable(player, data, skill) && session.level == player.level()
                && PassiveSkills.sessionMatches(data, skill, session.preset, session.slot)
                && player.level().getGameTime() - session.heartbeat <= HEARTBEAT_TICKS
                && player.containerMenu == player.inventoryMenu;
    }

    /** The heartbeat of a held key: refreshes the session started from that key. */
    static void renew(Map<UUID, ? extends Held> active, ServerPlayer player, int slot) {
        Held session = active.get(player.getUUID());
        // A renew from another key slot is ignored, so pressing a different key cannot keep this
        // session alive. With no session, the call does nothing.
        if (session != null && session.slot == slot) session.heartbeat = player.level().getGameTime();
    }

    /** The caster's hand as others see it, where arcs start. */
    static Vec3 hand(ServerPlayer player) {
        // The pose gives a three-part shift for the current body yaw, and that shift is added to
        // the eye position.
        double[] s = LegacyChargingArcPose.rayStartShift(LegacyChargingArcPose.handOffset(false, false),
                player.getYRot());
        return player.getEyePosition().add(s[0], s[1], s[2]);
    }

    /** Where the look line meets a block (fluids ignored), or null within {@code range}. */
    @Nullable
    static BlockHitResult blockInSight(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // The trace uses collider shapes only and passes through fluids. A trace that reaches full
        // range without a hit returns null instead of a MISS result.
        return hit.getType() == HitResult.Type.MISS ? null : hit;
    }

    /** Metal by a word of its id: the vanilla iron blocks, and mods' blocks named alike. */
    static boolean metal(BlockState state) {
        // Air is rejected before the registry lookup.
        if (state.isAir()) return false;
        // The registry path is split at underscores and only whole words count. For example,
        // iron_bars matches on iron, but a path whose words are all outside METALS does not match.
        for (String word : BuiltInRegistries.BLOCK.getKey(state.getBlock()).getPath().split("_")) {
            if (METALS.contains(word)) return true;
        }
        return false;
    }

    /** The metal block the look line meets first within {@code range}, or null. */
    @Nullable
    static BlockHitResult metalInSight(ServerPlayer player, double range) {
        BlockHitResult hit = blockInSight(player, range);
        // Only the first block hit is tested, so a non-metal block in front hides any metal behind
        // it.
        return hit != null && metal(player.level().getBlockState(hit.getBlockPos())) ? hit : null;
    }

    /** Hands a payload to the caster and every player within {@link #VIEW} blocks. */
    static void show(ServerPlayer player, Consumer<ServerPlayer> send) {
        for (ServerPlayer viewer : player.level().players()) {
            // Only players in the caster's own level are considered. The caster always receives
            // the payload; others must be strictly closer than 64 blocks, which means a squared
            // distance under 4096.
            if (viewer == player || viewer.distanceToSqr(player) < VIEW * VIEW) send.accept(viewer);
        }
    }

    /** Switches a persistent skill visual of the caster on or off, for it and its trackers. */
    static void visual(ServerPlayer player, Identifier skill, int kind, Vec3 pos, float value, boolean on) {
        // Unlike show, this reaches exactly the players tracking the caster, plus the caster, and
        // it carries the caster's current look direction.
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                new SkillVisual(player.getId(), skill, kind, pos, player.getLookAngle(), value, on));
    }

    static void visualMove(ServerPlayer player, Identifier skill, Vec3 pos) {
        PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new SkillVisualMove(player.getId(), skill, pos));
    }

    static void play(ServerPlayer player, Identifier sound, float volume, float pitch) {
        // Passing null as the excluded player lets everyone nearby hear the sound, the caster
        // included.
        player.level().playSound(null, player, MdCasts.sound(sound), SoundSource.PLAYERS, volume, pitch);
    }

    /** A looping sound at the caster while {@code alive} holds; returns its handle. */
    static long loop(ServerPlayer player, Identifier sound, BooleanSupplier alive) {
        return SkillSounds.follow(player, MdCasts.sound(sound), SoundSource.PLAYERS, 1.0F, true, alive);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        // The event fires for every player, but only server players are ticked. Each skill ticks
        // in TICKS order.
        if (event.getEntity() instanceof ServerPlayer player) TICKS.forEach(t -> t.accept(player));
    }

    // Logout, a dimension change and respawn end every session through the idempotent stops.
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Every skill's stop is called, including skills the player never started.
        if (event.getEntity() instanceof ServerPlayer player) STOPS.forEach(s -> s.accept(player));
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        // The stops run after the player has already moved, so each one is called while the player
        // is in the new level.
        if (event.getEntity() instanceof ServerPlayer player) STOPS.forEach(s -> s.accept(player));
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // For Clone, getEntity is the respawned player. That player keeps the UUID, so the
        // UUID-keyed stops still find the old sessions.
        if (event.getEntity() instanceof ServerPlayer player) STOPS.forEach(s -> s.accept(player));
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // The maps are cleared without running any stop, so no upkeep is ended and no client
        // message is sent at shutdown.
        MAPS.forEach(Map::clear);
    }
}
