/*
 * Shared machinery for the Meltdowner skills, and in part for other categories through the
 * category overloads. It covers the start-time refusal checks and the per-tick usability check. It
 * traces lines against blocks and gathers the living targets a line crosses, nearest first. It
 * applies damage with the Radiation Intensify scale and sends orb and ray packets to nearby
 * players. It also keeps a per-player queue of delayed shots, which its own player-tick handler
 * drains. Logout, dimension change, respawn, category change and server stop clear that queue, and
 * the first three also stop the listed skills' sessions.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.MdBallEffect;
import io.github.belleto.reacademycraft.network.MdRayEffect;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * What the Meltdowner skills share: the start checks, beam traces, hits (with Radiation Intensify),
 * the orb and ray effects, and the delayed shots of the one-shot casts.
 */
@EventBusSubscriber(modid = "academy")
public final class MdCasts {
    /**
     * Default category for the short refusal and usable overloads.
     */
    public static final Identifier CATEGORY = AbilityCategory.MELTDOWNER.id();
    /** Players this close to the caster see its orbs and rays. */
    public static final double VIEW = 64.0;

    /** Game time at which a delayed shot runs, and the shot. */
    private record Later(long at, Runnable shot) {
    }

    /**
     * Pending shots per player UUID; a player's entry is removed once its list empties, and the
     * map is only read or written on the server tick thread through these handlers.
     */
    private static final Map<UUID, List<Later>> LATER = new HashMap<>();
    /** Orb and ray sessions start at 1: MdBallEffect refuses 0. */
    private static long sessions;

    private MdCasts() {
    }

    @Nullable
    static PlayerAbilityData data(ServerPlayer player) {
        // Returns null when the player has no ability capability, and callers check for that.
        return AbilityCapabilities.of(player).orElse(null);
    }

    /** Whether an ordinary slot (0..3) of the current preset holds the skill. */
    static boolean slotHolds(PlayerAbilityData data, Identifier skill, int slot) {
        // The bounds check runs first, so getSlot is never asked for a slot outside 0..3.
        return slot >= 0 && slot < 4 && skill.equals(data.getSlot(data.getCurrentPreset(), slot));
    }

    /**
     * The start checks in their fixed order; "" when the cast may go ahead. Toggles are refused
     * under the lock only when it blocks them ({@link PlayerAbilityData#lockBlocks}).
     */
    static String refusal(ServerPlayer player, PlayerAbilityData data, Identifier skill, boolean slotHolds,
                          boolean toggle) {
        return refusal(CATEGORY, player, data, skill, slotHolds, toggle);
    }

    /** The same checks for a skill of {@code category}; the other categories' cast helpers share them. */
    static String refusal(Identifier category, ServerPlayer player, PlayerAbilityData data, Identifier skill,
                          boolean slotHolds, boolean toggle) {
        // The first failing check decides the message. The unlearned key covers several different
        // causes: wrong slot, dead player, read-only data, another category, an unlearned skill or
        // a skill disabled in config.
        if (!slotHolds || !player.isAlive() || data.isReadOnly() || !category.equals(data.getAbility())
                || !data.hasLearned(skill) || !AcademyConfig.skillEnabled(skill)) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) return "academy.cast.inactive";
        // Non-toggle casts are refused whenever the overload lock is on; toggles ask lockBlocks
        // for the specific skill.
        if (toggle ? data.lockBlocks(skill) : data.isOverloadLocked()) return "academy.cast.overload";
        if (data.isInterfering()) return "academy.cast.interfered";
        if (data.getCooldown(skill) > 0) return "academy.cast.cooldown";
        // An open container other than the player's own inventory also refuses, using the same key
        // as the first group.
        return player.containerMenu != player.inventoryMenu ? "academy.cast.unlearned" : "";
    }

    /** Per-tick admission of a running session. */
    static boolean usable(ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill) {
        return usable(CATEGORY, player, data, skill);
    }

    static boolean usable(Identifier category, ServerPlayer player, @Nullable PlayerAbilityData data, Identifier skill) {
        // Unlike refusal, this does not look at slot, cooldown or open menus, so a running session
        // survives those; canUseAbility decides the rest.
        return player.isAlive() && data != null && !data.isReadOnly() && data.canUseAbility(skill)
                && category.equals(data.getAbility()) && data.hasLearned(skill);
    }

    /** Where the line from {@code from} to {@code to} first meets a solid block, or {@code to}. */
    static Vec3 blockEnd(ServerPlayer player, Vec3 from, Vec3 to) {
        HitResult hit = player.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // On a miss the exact end point is returned, so callers get the full reach when nothing is
        // in the way.
        return hit.getType() == HitResult.Type.MISS ? to : hit.getLocation();
    }

    /**
     * Whether this player's skill may break the block: breakable, without a block entity, no harder
     * than {@code maxHardness}, allowed by the config and by a {@link BreakBlockEvent}.
     */
    static boolean mayBreak(ServerPlayer player, Identifier skill, BlockPos pos, float maxHardness) {
        BlockState state = player.level().getBlockState(pos);
        float hardness = state.getDestroySpeed(player.level(), pos);
        // A hardness below 0 marks an unbreakable block. The checks short-circuit, so the
        // BreakBlockEvent is only posted for blocks that passed every other check, and any
        // listener that cancels it vetoes the break.
        return !state.isAir() && hardness >= 0F && hardness <= maxHardness && !state.hasBlockEntity()
                && AcademyConfig.canDestroy(player, pos, skill)
                && !NeoForge.EVENT_BUS.post(new BreakBlockEvent(player.level(), pos, state, player)).isCanceled();
    }

    /** The eye point {@code range} blocks along the look, cut short by blocks. */
    static Vec3 aim(ServerPlayer player, double range) {
        Vec3 eye = player.getEyePosition();
        return blockEnd(player, eye, eye.add(player.getLookAngle().scale(range)));
    }

    /**
     * The attackable living entities whose box, widened by {@code slack}, the line crosses, nearest
     * entry first.
     */
    static List<Entity> along(ServerPlayer player, Identifier skill, Vec3 from, Vec3 to, double slack) {
        List<Entity> out = new ArrayList<>();
        Map<Entity, Double> entry = new HashMap<>();
        // The search box is the line's bounds grown by slack plus one, so that entities whose
        // widened box reaches the line are found; passing the player as the first argument leaves
        // the caster out.
        for (Entity e : player.level().getEntities(player, new AABB(from, to).inflate(slack + 1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && ProjectileHitSeam.hittable(e) && SkillCombat.mayAttack(player, e, skill))) {
            // clip gives the point where the line enters the widened box; an entity whose box the
            // line misses is never added.
            e.getBoundingBox().inflate(slack).clip(from, to).ifPresent(at -> {
                out.add(e);
                entry.put(e, from.distanceToSqr(at));
            });
        }
        // Each listed entity has a recorded entry distance, so entry::get never yields null; the
        // sort is by squared distance from the start of the line.
        out.sort(Comparator.comparingDouble(entry::get));
        return out;
    }

    @Nullable
    static Entity first(ServerPlayer player, Identifier skill, Vec3 from, Vec3 to) {
        // A slack of 0.3 makes single-target beams slightly forgiving around the target's box.
        List<Entity> hit = along(player, skill, from, to, 0.3);
        return hit.isEmpty() ? null : hit.getFirst();
    }

    /**
     * One Meltdowner hit. Radiation Intensify, once learned, scales it by its rate at the share of
     * the level-5 base CP the player's max CP has reached.
     */
    static boolean hit(ServerPlayer player, PlayerAbilityData data, Entity target, Identifier skill, float damage) {
        // The scale is 1 until Radiation Intensify is learned. After that, derivedProficiency
        // turns max CP against the configured level-5 initial CP into a proficiency, and rate
        // turns that into the multiplier.
        float scale = data.hasLearned(RadiationIntensify.ID) ? RadiationIntensify.rate(
                RadiationIntensify.derivedProficiency(data.getMaxCp(), AcademyConfig.initCp(5))) : 1F;
        return SkillCombat.attack(player, target, skill, damage * scale);
    }

    /** A fresh orb or ray session id. */
    static long session() {
        return ++sessions;
    }

    /** Shows an orb at {@code offset} from the caster for {@code life} ticks; returns its session. */
    static long orb(ServerPlayer player, long session, Vec3 offset, int life) {
        // One packet object carries the dimension, the owner's UUID and entity id, the session,
        // the offset and the lifetime, and it is sent unchanged to every viewer.
        MdBallEffect orb = new MdBallEffect(player.level().dimension().identifier(), player.getUUID(),
                player.getId(), session, offset.x, offset.y, offset.z, life);
        for (ServerPlayer viewer : viewers(player)) AcademyNetwork.send(viewer, orb);
        return session;
    }

    /** Shows a ray, clipped to {@link MdRayEffect#MAX_LENGTH}; a positive session ends that orb. */
    static void ray(ServerPlayer player, long session, BeamStyle style, Vec3 from, Vec3 to) {
        Vec3 d = to.subtract(from);
        // Only the length is cut; the direction from `from` stays the same.
        if (d.length() > MdRayEffect.MAX_LENGTH) to = from.add(d.normalize().scale(MdRayEffect.MAX_LENGTH));
        MdRayEffect ray = new MdRayEffect(player.level().dimension().identifier(), player.getId(), session,
                style, from, to);
        for (ServerPlayer viewer : viewers(player)) AcademyNetwork.send(viewer, ray);
    }

    private static List<ServerPlayer> viewers(ServerPlayer player) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : player.level().players()) {
            // The caster always sees its own effects. Others must be strictly closer than 64
            // blocks, compared squared (4096), and only players in the same level are considered.
            if (p == player || p.distanceToSqr(player) < VIEW * VIEW) out.add(p);
        }
        return out;
    }

    /** The sound event of an {@code AcademySoundIds} id; AcademySounds registers one under every id. */
    static SoundEvent sound(Identifier id) {
        // A new SoundEvent is created from the id on every call.
        return SoundEvent.createVariableRangeEvent(id);
    }

    static void play(ServerPlayer player, Identifier sound, float volume) {
        // Passing null as the excepted player means the caster hears the sound too, along with
        // everyone nearby.
        player.level().playSound(null, player, sound(sound), SoundSource.PLAYERS, volume, 1.0F);
    }

    /** Runs {@code shot} after {@code ticks}, unless the player leaves, dies or changes category first. */
    static void later(ServerPlayer player, int ticks, Runnable shot) {
        // The due time is absolute game time; with ticks = 0 the shot runs on the player's next
        // post-tick.
        LATER.computeIfAbsent(player.getUUID(), k -> new ArrayList<>())
                .add(new Later(player.level().getGameTime() + ticks, shot));
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        List<Later> due = LATER.get(player.getUUID());
        if (due == null) return;
        // A dead player's queued shots are dropped without running.
        if (!player.isAlive()) {
            LATER.remove(player.getUUID());
            return;
        }
        long now = player.level().getGameTime();
        // Shots are taken out before running, so a shot that queues another cannot disturb the walk.
        List<Later> ready = new ArrayList<>();
        // ready.add always returns true, so every due entry is moved into ready in queue order and
        // later ones stay.
        due.removeIf(l -> l.at() <= now && ready.add(l));
        // The empty entry is removed before the shots run, so a shot that calls later gets a fresh
        // list through computeIfAbsent.
        if (due.isEmpty()) LATER.remove(player.getUUID());
        ready.forEach(l -> l.shot().run());
    }

    /** Logout, a dimension change and respawn end every Meltdowner session and delayed shot. */
    private static void end(Player player) {
        // The queue is cleared for any Player; sessions are stopped only for server players, and
        // only for the six skills listed.
        LATER.remove(player.getUUID());
        if (!(player instanceof ServerPlayer p)) return;
        ScatterBomb.stop(p);
        Meltdowner.stop(p);
        MineRay.stop(p);
        LightShield.stop(p);
        JetEngine.stop(p);
        ElectronMissile.stop(p);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        end(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        end(event.getEntity());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The clone shares the old player's UUID, so the queue keyed by it is cleared and the
        // sessions are stopped.
        end(event.getEntity());
    }

    @SubscribeEvent
    public static void category(AbilityEvent.CategoryChange event) {
        // A category change drops only the delayed shots; running sessions are left to their own
        // usability checks.
        LATER.remove(event.player().getUUID());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        LATER.clear();
    }
}
