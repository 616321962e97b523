/*
 * Every ability effect is gated here: damage, block edits, explosions and teleports. Each gate
 * starts from verifiedPlayer, which reads the swappable online predicate. Entity and block gates
 * build on each other: mayAttack sends paintings and item frames to mayModifyBlock, and mayBreak
 * and the placement helpers add block checks and NeoForge events on top of mayModifyBlock. explode
 * runs the vanilla blast steps itself and filters blocks and entities through those gates.
 * Teleports are checked first and then moved. Most public gates throw when called off the server
 * thread.
 */
package io.github.belleto.reacademycraft.ability;

import com.mojang.logging.LogUtils;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActorKind;
import io.github.belleto.reacademycraft.api.ReflectionState;
import io.github.belleto.reacademycraft.api.TargetRelation;
import io.github.belleto.reacademycraft.api.mc.AbilityActor;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.skill.ElectronMissileTargeting;
import io.github.belleto.reacademycraft.skill.HeavenPhenomena;
import io.github.belleto.reacademycraft.skill.SkillDamageSource;
import io.github.belleto.reacademycraft.skill.TPSkillHelper;
import io.github.belleto.reacademycraft.skill.VecReflection;
import io.github.belleto.reacademycraft.world.block.entity.AbilityInterfererBlockEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ExplosionParticleInfo;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Util;
import net.minecraft.util.random.WeightedList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.item.PrimedTnt;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.BlockSnapshot;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.EventHooks;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;

import org.slf4j.Logger;

/**
 * Central gate for ability damage, block modification, explosions and teleports. Each action
 * checks the attributed player, the config and the game rules, posts the matching NeoForge
 * events and respects their results.
 */
public final class SafetyService {
    /**
     * Used only to warn when a vetoed placement could not be put back.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    private SafetyService() {}

    /**
     * The only mutable shared state. It is volatile, so a predicate swapped in by a test is seen
     * by the server thread. verifiedPlayer consults it on every call.
     */
    private static volatile Predicate<ServerPlayer> online = SafetyService::loggedIn;

    /**
     * Requires that the player list map this UUID to this exact instance. A different ServerPlayer
     * object with the same UUID fails the identity comparison, as does a disconnected one.
     */
    private static boolean loggedIn(ServerPlayer player) {
        MinecraftServer server = player.level().getServer();
        return server != null && server.getPlayerList().getPlayer(player.getUUID()) == player
                && !player.hasDisconnected();
    }

    /** Test seam only: a null argument restores the real logged-in check. */
    public static void onlineForTest(@Nullable Predicate<ServerPlayer> check) {
        online = check == null ? SafetyService::loggedIn : check;
    }

    /**
     * Converts an ability id to the registry identifier used for config lookups, damage types and
     * damage sources.
     */
    private static Identifier loc(AbilityId id) {
        return RegistryViews.location(id);
    }

    /**
     * Only a ServerPlayer can report REFLECTING. Any other living entity is NOT_REFLECTING. Null,
     * client-side or off-thread calls return UNKNOWN without querying VecReflection.
     */
    public static ReflectionState reflection(@Nullable LivingEntity target) {
        if (target == null || target.level().isClientSide()) return ReflectionState.UNKNOWN;
        MinecraftServer server = target.level().getServer();
        if (server == null || !server.isSameThread()) return ReflectionState.UNKNOWN;
        if (target instanceof ServerPlayer player)
            return VecReflection.active(player) ? ReflectionState.REFLECTING : ReflectionState.NOT_REFLECTING;
        return ReflectionState.NOT_REFLECTING;
    }

    /** The damaging skill a source traces to, or null. */
    @Nullable
    public static AbilityId skillOf(@Nullable DamageSource source) {
        // Two source kinds carry a skill. Their identifiers go back through toString and tryParse,
        // so a string that does not parse yields null.
        if (source instanceof SkillDamageSource skill)
            return AbilityId.tryParse(skill.skill().toString());
        if (source instanceof HeavenPhenomena.StatusSource status)
            return AbilityId.tryParse(status.skill().toString());
        return null;
    }

    /**
     * Skills whose damage counts as a beam for isBeam. Membership is exact id equality.
     */
    private static final Set<AbilityId> BEAM_SKILLS = Set.of(
            AbilityId.academy("railgun"),
            AbilityId.academy("meltdowner"),
            AbilityId.academy("ray_barrage"),
            AbilityId.academy("electron_bomb"),
            AbilityId.academy("scatter_bomb"),
            AbilityId.academy("electron_missile"),
            AbilityId.academy("dark_matter_ray"));

    /**
     * False for null, non-skill sources, or skills outside BEAM_SKILLS.
     */
    public static boolean isBeam(@Nullable DamageSource source) {
        AbilityId skill = skillOf(source);
        return skill != null && BEAM_SKILLS.contains(skill);
    }

    /**
     * Throws only when a server exists and the caller is on another thread. With no server the
     * check passes silently.
     */
    private static void requireServerThread(AbilityActor actor) {
        MinecraftServer server = actor.level().getServer();
        if (server != null && !server.isSameThread())
            throw new IllegalStateException("The safety service must run on the server thread");
    }

    // ===================== attributed player =====================

    /** The actor's attributed player if it is a real, online, non-spectating player; otherwise null. */
    @Nullable
    public static ServerPlayer verifiedPlayer(AbilityActor actor) {
        // Re-evaluated on every gate call rather than cached, so a player who logs out or switches
        // to spectator mid-effect stops authorising it at once.
        ServerPlayer player = actor.attributedPlayer();
        if (player == null || player instanceof FakePlayer
                || player.isSpectator() || !online.test(player))
            return null;
        return player;
    }

    /** How the target stands towards the actor and its attributed player. */
    public static TargetRelation relation(AbilityActor actor, Entity target) {
        // Rules apply in order and the first match wins. Dead, spectating or other-level targets
        // are NONE.
        if (target == null || !target.isAlive() || target.isSpectator()
                || target.level() != actor.level()) return TargetRelation.NONE;
        ServerPlayer player = verifiedPlayer(actor);
        // SELF covers both the acting entity, such as a machine, and the player it acts for.
        if (target == actor.entity() || (player != null && target == player)) return TargetRelation.SELF;
        // Players are never HOSTILE or FRIENDLY. Without a verified player every other player is
        // PLAYER.
        if (target instanceof Player other)
            return player != null && player.isAlliedTo(other) ? TargetRelation.ALLY : TargetRelation.PLAYER;
        if (!(target instanceof LivingEntity)) return TargetRelation.NONE;
        // The missile ally check runs before the mob-target test, so an allied mob stays ALLY even
        // while targeting the actor.
        if (player != null && ElectronMissileTargeting.ally(player, target)) return TargetRelation.ALLY;
        // The non-null getTarget check matters: when player is null, a mob with no target would
        // otherwise match the null player and be HOSTILE.
        if (target instanceof Mob mob && mob.getTarget() != null
                && (mob.getTarget() == actor.entity() || mob.getTarget() == player))
            return TargetRelation.HOSTILE;
        // A neutral mob that is not targeting the actor is NEUTRAL, even if it also implements
        // Enemy.
        if (target instanceof NeutralMob) return TargetRelation.NEUTRAL;
        if (target instanceof Enemy) return TargetRelation.HOSTILE;
        return TargetRelation.FRIENDLY;
    }

    /** Other players need the config toggle, PvP and canHarmPlayer; paintings and item frames follow the block rules. */
    public static boolean mayAttack(AbilityActor actor, Entity target, AbilityId skill) {
        // The actor's own entity is never a valid target.
        requireServerThread(actor);
        if (target == null || !target.isAlive() || target.isSpectator()
                || target.level() != actor.level() || target == actor.entity()) return false;
        ServerPlayer player = verifiedPlayer(actor);
        // Without a verified player, no player can be hit, although mobs can. Every condition must
        // hold, including the global config toggle.
        if (target instanceof Player other)
            return player != null && other != player
                    && AcademyConfig.ATTACK_PLAYERS.get()
                    && player.level().isPvpAllowed() && player.canHarmPlayer(other);
        if (target instanceof Painting || target instanceof ItemFrame)
            return mayModifyBlock(actor, target.blockPosition(), skill);
        // Any other entity, living or not, may be attacked once the basic checks pass.
        return true;
    }

    /** Deals config-scaled skill damage when {@link #mayAttack} allows it; returns whether the target was hurt. */
    public static boolean attack(AbilityActor actor, Entity target, AbilityId skill, float damage) {
        // Rejects NaN, infinite, zero and negative damage before any gate runs.
        if (!Float.isFinite(damage) || damage <= 0f) return false;
        if (!mayAttack(actor, target, skill)) return false;
        // The global and per-skill scales multiply. For example, damage 10 with a global scale of
        // 0.5 and a skill scale of 2 deals 10. A zero scale gives 0, which the next line rejects.
        float scaled = (float) (damage * AcademyConfig.DAMAGE_SCALE.get() * AcademyConfig.skillDamageScale(loc(skill)));
        if (!Float.isFinite(scaled) || scaled <= 0f) return false;
        ServerPlayer player = verifiedPlayer(actor);
        Holder<DamageType> type = SkillDamageSource.type(actor.level().registryAccess(), loc(skill),
                SkillDamageSource.Style.PLAIN);
        // The verified player is credited as the causing entity when present, otherwise the acting
        // entity itself.
        Entity causing = player != null ? player : actor.entity();
        // The cast holds because mayAttack already required the target to share the actor's
        // ServerLevel.
        return target.hurtServer((ServerLevel) target.level(),
                new SkillDamageSource(type, actor.entity(), causing, loc(skill)), scaled);
    }

    // ===================== block modification =====================

    /** Requires a verified player, a loaded in-border position, mobGriefing for machine and AI actors, {@link AcademyConfig#canDestroy}, and the player's build permission there. */
    public static boolean mayModifyBlock(AbilityActor actor, BlockPos pos, AbilityId skill) {
        requireServerThread(actor);
        ServerPlayer player = verifiedPlayer(actor);
        ServerLevel level = actor.level();
        // Without a verified player no block can change, even for machines. Unloaded or
        // out-of-border positions are refused before config and permissions are consulted.
        if (player == null || pos == null || !level.isLoaded(pos)
                || !level.getWorldBorder().isWithinBounds(pos)) return false;
        // mobGriefing is consulted only for MACHINE and AI actors. Other kinds skip it.
        if (actor.kind() == ActorKind.MACHINE || actor.kind() == ActorKind.AI)
            if (!level.getGameRules().get(GameRules.MOB_GRIEFING)) return false;
        return AcademyConfig.canDestroy(level, loc(skill)) && player.mayBuild() && level.mayInteract(player, pos);
    }

    /**
     * The acting entity is passed as the breaker. drops decides whether the block yields items.
     */
    public static boolean breakBlock(AbilityActor actor, BlockPos pos, AbilityId skill, boolean drops) {
        ServerLevel level = actor.level();
        if (!mayBreak(actor, level, pos, skill)) return false;
        return level.destroyBlock(pos, drops, actor.entity());
    }

    /** Places a block into a replaceable position where it can survive; positions holding a block entity are refused. */
    public static boolean placeBlock(AbilityActor actor, BlockPos pos, BlockState state, AbilityId skill) {
        if (state == null || !mayModifyBlock(actor, pos, skill)) return false;
        ServerLevel level = actor.level();
        // The existing block must be replaceable, such as air or tall grass, and the new state
        // must be able to survive at that position.
        if (!level.getBlockState(pos).canBeReplaced() || !state.canSurvive(level, pos)) return false;
        return placeChecked(actor, level, pos, state);
    }

    /** Break check (gates and break event) followed by a placement; positions holding a block entity are refused up front. */
    public static boolean replaceBlock(AbilityActor actor, BlockPos pos, BlockState state, AbilityId skill) {
        if (state == null || !mayModifyBlock(actor, pos, skill)) return false;
        ServerLevel level = actor.level();
        BlockState old = level.getBlockState(pos);
        // Air and unbreakable blocks (negative destroy speed) cannot be replaced.
        if (old.isAir() || old.getDestroySpeed(level, pos) < 0) return false;
        // Checked before the break event, so listeners never see a break for a block-entity
        // position.
        if (holdsBlockEntity(level, pos)) return false;
        // The break event is only consulted. The old block is overwritten by the placement rather
        // than destroyed, so it yields no drops.
        if (NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, old,
                verifiedPlayer(actor))).isCanceled()) return false;
        return placeChecked(actor, level, pos, state);
    }

    /** Writes the state only where no block entity is present, posts the place event, and restores the snapshot on veto. */
    private static boolean placeChecked(AbilityActor actor, ServerLevel level, BlockPos pos, BlockState state) {
        // placeBlock reaches here without an earlier block-entity check, so this guard is what
        // refuses such positions there.
        if (holdsBlockEntity(level, pos)) return false;
        // Captured before writing so a vetoed placement can be restored exactly.
        BlockSnapshot snapshot = BlockSnapshot.create(level.dimension(), level, pos);
        // If setBlock changes nothing, no place event is posted.
        if (!level.setBlock(pos, state, Block.UPDATE_ALL)) return false;
        // A true result means a listener cancelled the placement.
        if (EventHooks.onBlockPlace(verifiedPlayer(actor),
                snapshot, Direction.UP)) {
            restoreCancelledPlacement(level, pos, snapshot);
            return false;
        }
        return true;
    }

    /**
     * Checks both the state's flag and an actual block entity at the position, so either one alone
     * refuses the edit.
     */
    private static boolean holdsBlockEntity(ServerLevel level, BlockPos pos) {
        return level.getBlockState(pos).hasBlockEntity() || level.getBlockEntity(pos) != null;
    }

    /**
     * Undoes a vetoed placement. When the restore wrote nothing but the saved state is already
     * in place, the block entity data is restored and the block update is resent. Returns whether
     * the position ended up as saved; otherwise a warning is logged.
     */
    public static boolean restoreCancelledPlacement(ServerLevel level, BlockPos pos,
            BlockSnapshot snapshot) {
        BlockState wanted = snapshot.getState();
        // Restores with client updates only.
        boolean wrote = snapshot.restore(Block.UPDATE_CLIENTS);
        boolean sameState = level.getBlockState(pos) == wanted;
        // When restore wrote nothing but the state already matches, the block entity data and a
        // client update are re-applied by hand.
        if (!wrote && sameState) {
            snapshot.restoreBlockEntity(level, pos);
            level.sendBlockUpdated(pos, wanted, wanted, Block.UPDATE_CLIENTS);
        }
        // Success means the saved state is in place, and either no block entity data was saved or
        // a block entity now exists.
        if (sameState && (snapshot.getTag() == null || level.getBlockEntity(pos) != null)) return true;
        LOGGER.warn("Could not restore the cancelled placement at {} in {}: wanted {}, found {}, saved block entity data: {}",
                pos, level.dimension().identifier(), wanted, level.getBlockState(pos),
                snapshot.getTag() != null);
        return false;
    }

    /**
     * Shared by breakBlock and explode's final filtering. It adds block checks and the break event
     * to mayModifyBlock.
     */
    private static boolean mayBreak(AbilityActor actor, ServerLevel level, BlockPos pos, AbilityId skill) {
        if (!mayModifyBlock(actor, pos, skill)) return false;
        BlockState state = level.getBlockState(pos);
        if (state.isAir() || state.getDestroySpeed(level, pos) < 0) return false;
        return !NeoForge.EVENT_BUS.post(new BreakBlockEvent(level, pos, state,
                verifiedPlayer(actor))).isCanceled();
    }

    // ===================== explosions =====================

    private static final WeightedList<ExplosionParticleInfo>
            EXPLOSION_BLOCK_PARTICLES = WeightedList.<ExplosionParticleInfo>builder()
                    .add(new ExplosionParticleInfo(ParticleTypes.POOF, 0.5F, 1.0F))
                    .add(new ExplosionParticleInfo(ParticleTypes.SMOKE, 1.0F, 1.0F))
                    .build();

    /**
     * A ServerExplosion-style blast computed here step by step, so that blocks are only broken
     * where {@link #mayBreak} allows it and entities are only hit where {@link #mayAttack} allows it.
     */
    public static boolean explode(AbilityActor actor, Vec3 at, float power, AbilityId skill) {
        requireServerThread(actor);
        ServerLevel level = actor.level();
        // Power must lie in (0, 16] and the centre must be finite and loaded; otherwise nothing
        // happens.
        if (at == null || !Double.isFinite(at.x) || !Double.isFinite(at.y) || !Double.isFinite(at.z)
                || !Float.isFinite(power) || power <= 0f || power > 16f || !level.isLoaded(BlockPos.containing(at)))
            return false;
        // Block destruction is also limited by mayModifyBlock. It is applied both while rays march
        // and wherever the ServerExplosion consults its calculator.
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator() {
            @Override
            public boolean shouldBlockExplode(Explosion explosion, BlockGetter getter, BlockPos pos,
                    BlockState state, float strength) {
                return mayModifyBlock(actor, pos, skill)
                        && super.shouldBlockExplode(explosion, getter, pos, state, strength);
            }
        };
        ServerPlayer player = verifiedPlayer(actor);
        // The explosion damage is credited to the verified player when present, else to the acting
        // entity.
        DamageSource source = level.damageSources().explosion(actor.entity(),
                player != null ? player : actor.entity());
        // Never exploded directly. It serves as the context for events, calculator calls, block
        // explosion hits and the hit-player map. Fire is off and blocks are destroyed.
        ServerExplosion explosion = new ServerExplosion(level, actor.entity(), source, calculator, at, power,
                false, Explosion.BlockInteraction.DESTROY);
        // A cancelled start returns false before any game event or side effect.
        if (EventHooks.onExplosionStart(level, explosion)) return false;
        level.gameEvent(actor.entity(), GameEvent.EXPLODE, at);
        // A set, because many rays reach the same block.
        HashSet<BlockPos> chosen = new HashSet<>();
        // Rays from every cell on the surface of a 16x16x16 cube, as in vanilla explosions.
        for (int i = 0; i < 16; ++i)
            for (int j = 0; j < 16; ++j)
                for (int k = 0; k < 16; ++k)
                    if (i == 0 || i == 15 || j == 0 || j == 15 || k == 0 || k == 15) {
                        // Maps 0..15 onto -1..1. For example, i = 0 gives -1, i = 15 gives 1, and
                        // i = 5 gives about -0.333. The vector is then normalised to unit length.
                        double dx = i / 15.0F * 2.0F - 1.0F;
                        double dy = j / 15.0F * 2.0F - 1.0F;
                        double dz = k / 15.0F * 2.0F - 1.0F;
                        double d = Math.sqrt(dx * dx + dy * dy + dz * dz);
                        dx /= d;
                        dy /= d;
                        dz /= d;
                        // Each ray gets 0.7 to 1.3 times the power. For example, power 4 gives
                        // between 2.8 and 5.2.
                        float strength = power * (0.7F + level.getRandom().nextFloat() * 0.6F);
                        double x = at.x, y = at.y, z = at.z;
                        while (strength > 0.0F) {
                            BlockPos pos = BlockPos.containing(x, y, z);
                            // A ray stops on leaving the world's height range.
                            if (!level.isInWorldBounds(pos)) break;
                            BlockState state = level.getBlockState(pos);
                            Optional<Float> resistance = calculator.getBlockExplosionResistance(explosion,
                                    level, pos, state, level.getFluidState(pos));
                            // An empty resistance (for example air) costs nothing. Stone with
                            // resistance 6 costs (6 + 0.3) × 0.3 = 1.89.
                            if (resistance.isPresent()) strength -= (resistance.get() + 0.3F) * 0.3F;
                            // A block is chosen only while strength remains after its resistance
                            // and the calculator allows it. Each 0.3-block step then costs another
                            // 0.225.
                            if (strength > 0.0F && calculator.shouldBlockExplode(explosion, level, pos, state, strength))
                                chosen.add(pos);
                            x += dx * 0.3;
                            y += dy * 0.3;
                            z += dz * 0.3;
                            strength -= 0.22500001F;
                        }
                    }
        ArrayList<BlockPos> blocks = new ArrayList<>(chosen);
        // For example, power 4 gives a diameter of 8 and a search box 18 blocks wide around the
        // centre.
        float diameter = power * 2.0F;
        AABB area = new AABB(at.x - diameter - 1.0, at.y - diameter - 1.0, at.z - diameter - 1.0,
                at.x + diameter + 1.0, at.y + diameter + 1.0, at.z + diameter + 1.0);
        // The acting entity is excluded from the candidates.
        List<Entity> entities = level.getEntities(actor.entity(), area);
        // Listeners may edit both lists. The gates run afterwards, so anything a listener adds is
        // still filtered.
        EventHooks.onExplosionDetonate(level, explosion, entities, blocks);
        blocks.removeIf(pos -> !mayBreak(actor, level, pos, skill));
        entities.removeIf(entity -> !mayAttack(actor, entity, skill));
        for (Entity hit : entities) {
            if (hit.ignoreExplosion(explosion)) continue;
            // Distance is normalised by the diameter. For example, power 4 and an entity 6 blocks
            // away give 0.75; anything beyond 1 is skipped.
            double distance = Math.sqrt(hit.distanceToSqr(at)) / diameter;
            if (distance > 1.0) continue;
            double dx = hit.getX() - at.x;
            // Primed TNT is measured from its feet, other entities from eye height.
            double dy = (hit instanceof PrimedTnt ? hit.getY() : hit.getEyeY()) - at.y;
            double dz = hit.getZ() - at.z;
            double total = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // An entity exactly at the centre has no push direction, and normalising would divide
            // by zero.
            if (total == 0.0) continue;
            dx /= total;
            dy /= total;
            dz /= total;
            boolean damages = calculator.shouldDamageEntity(explosion, hit);
            float knockback = calculator.getKnockbackMultiplier(hit);
            // The costly line-of-sight exposure is computed only when damage or knockback can
            // apply.
            float exposure = !damages && knockback == 0.0F ? 0.0F
                    : ServerExplosion.getSeenPercent(at, hit);
            if (damages) hit.hurtServer(level, source,
                    calculator.getEntityDamageAmount(explosion, hit, exposure));
            // For example, distance 0.75, full exposure and knockback 1 give an impact of 0.25.
            // Living entities then reduce it by their explosion knockback resistance.
            double impact = (1.0 - distance) * exposure * knockback;
            double pushscale = hit instanceof LivingEntity living
                    ? impact * (1.0 - living.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE))
                    : impact;
            // Listeners may replace the knockback vector before it is applied.
            Vec3 pushed = EventHooks.getExplosionKnockback(level, explosion, hit,
                    new Vec3(dx * pushscale, dy * pushscale, dz * pushscale), blocks);
            hit.push(pushed);
            // Recorded knockback is sent to that player by sendExplosion. Spectators and flying
            // creative players are left out.
            if (hit instanceof Player hitPlayer && (!hitPlayer.isSpectator()
                    && (!hitPlayer.isCreative() || !hitPlayer.getAbilities().flying)))
                explosion.getHitPlayers().put(hitPlayer, pushed);
            hit.onExplosionHit(actor.entity());
        }
        // Blocks break only after every entity has been processed.
        breakExploded(level, explosion, blocks);
        // 4096 is 64 blocks squared.
        for (ServerPlayer viewer : level.players())
            if (viewer.distanceToSqr(at.x, at.y, at.z) < 4096.0)
                sendExplosion(viewer, explosion, at, power, blocks.size());
        return true;
    }

    private static void breakExploded(ServerLevel level, ServerExplosion explosion, List<BlockPos> blocks) {
        // The array lets a merged stack be replaced in place inside the immutable record.
        record Drop(BlockPos pos, ItemStack[] stack) {}
        ArrayList<Drop> drops = new ArrayList<>();
        // Shuffling randomises which blocks are hit first and so which drops merge.
        Util.shuffle(blocks, level.getRandom());
        for (BlockPos pos : blocks)
            level.getBlockState(pos).onExplosionHit(level, pos, explosion, (stack, at) -> {
                for (Drop existing : drops) {
                    // Merging moves items into the existing stack up to 16 and shrinks the
                    // incoming one. Once it is empty, no new drop is needed.
                    if (ItemEntity.areMergable(existing.stack()[0], stack))
                        existing.stack()[0] = ItemEntity.merge(existing.stack()[0], stack, 16);
                    if (stack.isEmpty()) return;
                }
                // Whatever remains becomes a new drop at its own position.
                drops.add(new Drop(at, new ItemStack[] {stack}));
            });
        // Drops spawn only after all blocks have been hit.
        for (Drop drop : drops) Block.popResource(level, drop.pos(), drop.stack()[0]);
    }

    public static void sendExplosion(ServerPlayer viewer, ServerExplosion explosion, Vec3 at, float power,
            int blockCount) {
        // Sends this viewer's own recorded knockback if any. Small explosions use the single
        // explosion particle, others the emitter.
        viewer.connection.send(new ClientboundExplodePacket(at, power, blockCount,
                Optional.ofNullable(explosion.getHitPlayers().get(viewer)),
                explosion.isSmall() ? ParticleTypes.EXPLOSION : ParticleTypes.EXPLOSION_EMITTER,
                SoundEvents.GENERIC_EXPLODE, EXPLOSION_BLOCK_PARTICLES));
    }

    // ===================== teleportation =====================

    /**
     * Checks a teleport: the destination must be finite, within the vertical world range, inside
     * the world border and loaded; a mover other than the actor must pass {@link #mayAttack}; then
     * {@code EntityTeleportEvent} is posted. Returns the event's target if it is still a valid
     * destination, otherwise null. The move itself happens in {@link #teleport}.
     */
    @Nullable
    public static Vec3 checkTeleport(AbilityActor actor, Entity mover, Vec3 to, AbilityId skill) {
        requireServerThread(actor);
        ServerLevel level = actor.level();
        if (mover == null || !mover.isAlive() || mover.level() != level) return null;
        if (!destination(level, to)) return null;
        // Moving anything other than the actor's entity counts as an attack. Moving another player
        // therefore needs the PvP rules.
        if (mover != actor.entity() && !mayAttack(actor, mover, skill)) return null;
        EntityTeleportEvent event = new EntityTeleportEvent(mover, level, to.x, to.y, to.z);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return null;
        Vec3 target = event.getTarget();
        // Listeners may change the target, so it is validated again.
        return destination(level, target) ? target : null;
    }

    /** Finite, within the vertical world range, within the world border, and loaded. */
    private static boolean destination(ServerLevel level, @Nullable Vec3 to) {
        if (to == null || !Double.isFinite(to.x) || !Double.isFinite(to.y) || !Double.isFinite(to.z))
            return false;
        // The top bound allows one block above the level's maximum Y.
        if (to.y < level.getMinY() || to.y > level.getMaxY() + 1) return false;
        BlockPos target = BlockPos.containing(to);
        return level.getWorldBorder().isWithinBounds(target) && level.isLoaded(target);
    }

    /**
     * Moves the entity to the checked target, dismounting it first and resetting its fall
     * distance. Returns true only when the mover actually arrived in the same level.
     */
    public static boolean teleport(AbilityActor actor, Entity mover, Vec3 to, AbilityId skill) {
        Vec3 target = checkTeleport(actor, mover, to, skill);
        if (target == null) return false;
        Level level = mover.level();
        // Riding entities are dismounted first.
        if (mover.isPassenger()) mover.stopRiding();
        TPSkillHelper.move(mover, target);
        // Resetting the fall distance prevents fall damage accumulated before the jump from
        // applying after it.
        mover.fallDistance = 0.0;
        // The same-level comparison catches a move into another dimension. The tolerance of 1e-6
        // squared distance is 0.001 blocks.
        return mover.level() == level && mover.position().distanceToSqr(target) < 1.0E-6;
    }

    /**
     * Whether an ability interferer covers the actor's position. A creative player acting through
     * equipment is never interfered with.
     */
    public static boolean interfered(AbilityActor actor) {
        // The creative exemption is checked only for EQUIPMENT actors. Every other kind goes
        // straight to the interferer check.
        ServerPlayer player = actor.kind() == ActorKind.EQUIPMENT ? actor.attributedPlayer() : null;
        if (player != null && player.getAbilities().instabuild) return false;
        return AbilityInterfererBlockEntity.covers(actor.level(), actor.position());
    }

}
