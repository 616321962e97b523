package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.SkillModeState;
import io.github.belleto.reacademycraft.network.SkillSounds;
import io.github.belleto.reacademycraft.world.AcademySounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Dark Matter Ray: a held beam.
 *
 * <h2>Damage</h2>
 * After a {@link #CHARGE_TICKS}-tick charge the beam hits the first attackable
 * living entity along the look line every {@link #HIT_INTERVAL} ticks, for
 * base × (0.5 + light/15), where light is the ambient light at the caster's
 * eyes (0 to 15).
 *
 * <h2>Cost</h2>
 * A fixed CP and Overload cost to engage, then CP upkeep while held
 * ({@link AcademyConfig#toggleUpkeep}, falling to 0 at full proficiency).
 * Each damaging hit adds action Overload; no hits land while overload-locked.
 */
@EventBusSubscriber(modid = "academy")
public final class DarkMatterRay {
    public static final Identifier ID = DarkMatter.RAY;

    /** CP and Overload paid to engage. */
    public static final float START_CP = 20.0f;
    public static final float START_OVERLOAD = 10.0f;
    /** Per-hit proficiency reward. */
    public static final float GAIN = 0.0005f;
    /** Ticks between hits once the beam fires. */
    public static final int HIT_INTERVAL = 10;
    /** Charge-up ticks before the beam fires. */
    public static final int CHARGE_TICKS = 20;

    /**
     * One held ray per player, keyed by UUID.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    /** A held ray. */
    private static final class Session {
        final Level level;
        final int preset;
        /** Ability-hotbar slot being held, or -1 for a passive session. */
        int slot;
        /** Ticks since engagement — drives the charge. */
        int age;
        /** Sustained-upkeep handle. */
        PlayerAbilityData.Upkeep upkeep;
        long chargeSound;
        long fireSound;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
        }
    }

    private DarkMatterRay() {
    }

    private static PlayerAbilityData data(ServerPlayer p) {
        return AbilityCapabilities.of(p).orElse(null);
    }

    // ---- curves ---------------

    /** Beam reach (24 → 40 blocks). */
    public static double range(float proficiency) {
        return ArcGen.lerp(24, 40, proficiency);
    }

    /** Nominal hit damage before the light multiplier (4 → 8). */
    public static float baseHit(float proficiency) {
        return ArcGen.lerp(4, 8, proficiency);
    }

    /** CP upkeep per second while held: the configured upkeep scaled by
     * (1 - proficiency). */
    public static float cpPerSecond(float proficiency) {
        // Proficiency is clamped to [0,1] so upkeep never goes negative, and ×20 scales per tick
        // to per second. Example: at 0.75 proficiency the cost is a quarter of the full rate.
        return AcademyConfig.toggleUpkeep(ID) * (1.0f - Math.max(0, Math.min(1, proficiency))) * 20.0f;
    }

    /** Overload per damaging hit (11 → 5.5). */
    public static float hitOverload(float proficiency) {
        return ArcGen.lerp(11, 5.5f, proficiency);
    }

    public static float lightMultiplier(int light) {
        // Light 0 gives 0.5 and light 15 gives 1.5. Example: base 4 deals 6 at light 15 and 2 at
        // light 0. The 15.0f avoids integer division.
        return 0.5f + light / 15.0f;
    }

    /** Effective ambient light: skylight darkened by weather/time, or block
     * light — whichever is brighter. */
    public static int light(ServerPlayer player) {
        BlockPos pos = BlockPos.containing(player.getEyePosition());
        ServerLevel level = player.level();
        // Sky light minus darkening can drop below zero. Taking the max with block light, which is
        // 0 or more, keeps the result in 0–15.
        int sky = level.getBrightness(LightLayer.SKY, pos) - level.getSkyDarken();
        return Math.max(sky, level.getBrightness(LightLayer.BLOCK, pos));
    }

    // ---- session --------------------------------------------------------

    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Charged long enough to fire. */
    public static boolean firing(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        // True from the tick on which age reaches CHARGE_TICKS, which is also the tick of the
        // first hit.
        return s != null && s.age >= CHARGE_TICKS;
    }

    /** Session age; -1 = not held. */
    public static int ageOn(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? -1 : s.age;
    }

    /** Whether the held ray is a passive session. */
    public static boolean passive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s != null && s.slot == -1;
    }

    /** Turns an active session into a passive one in place. */
    public static void adoptPassive(ServerPlayer player) {
        // After this, continues() matches the session against slot -1 instead of the held slot.
        Session session = ACTIVE.get(player.getUUID());
        if (session != null) {
            session.slot = -1;
        }
    }

    /** The button: engage, or release a held ray. Returns a rejection message
     * key, or "" on success. */
    public static String toggle(ServerPlayer player, PlayerAbilityData data, int slot) {
        // Any existing session is released, whatever slot was pressed. The remaining checks apply
        // only to engaging.
        if (ACTIVE.containsKey(player.getUUID())) {
            stop(player);
            return "";
        }
        // The slot must hold the ray, and the player must have the Dark
        // Matter category and have learned it.
        if (!PassiveSkills.slotMatches(data, ID, slot) || !player.isAlive() || data.isReadOnly()
                || !DarkMatter.CATEGORY.equals(data.getAbility()) || !data.hasLearned(ID)) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) {
            return "academy.cast.inactive";
        }
        if (data.lockBlocks(ID)) {
            return "academy.cast.overload";
        }
        if (data.isInterfering()) {
            return "academy.cast.interfered";
        }
        // A passive session cannot start over a running stab, and no ray
        // starts during an air cannon cast.
        if (slot == -1 && WhiteWingStab.active(player)) {
            return "academy.cast.cooldown";
        }
        if (DarkMatterAirCannon.active(player)) {
            return "academy.cast.cooldown";
        }
        // The start cost is paid before the session exists. The running stab is stopped only after
        // payment succeeds.
        if (!data.consumeQuiet(ID, START_CP, START_OVERLOAD, player.getAbilities().instabuild)) {
            return "academy.cast.cp";
        }
        // Engaging the ray ends any running stab.
        WhiteWingStab.stop(player);
        Session session = new Session(player, data, slot);
        session.upkeep = data.startUpkeep(ID, () -> player.getAbilities().instabuild);
        if (session.upkeep == null) {
            return "academy.cast.unlearned";
        }
        session.upkeep.recoveryShare();
        ACTIVE.put(player.getUUID(), session);
        DarkWingAction.send(player, 1, 0, (float) range(data.getProficiency(ID)));
        SkillModeState.send(player, ID, true);
        // Charge sound, playing until the charge completes or the session ends.
        session.chargeSound = SkillSounds.follow(player, AcademySounds.MD_MD_CHARGE.get(),
                SoundSource.AMBIENT, 1.0f, false,
                () -> ACTIVE.get(player.getUUID()) == session && session.age < CHARGE_TICKS);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** Ends a live session — idempotent: a second call finds no session and
     * does nothing. */
    public static void stop(ServerPlayer player) {
        // The session is removed before any side effects, so calls made during stop or afterwards
        // find nothing.
        Session session = ACTIVE.remove(player.getUUID());
        if (session == null) {
            return;
        }
        PlayerAbilityData data = data(player);
        if (data != null) {
            // Upkeep is ended only when ability data is still reachable.
            data.endUpkeep(session.upkeep);
        }
        DarkWingAction.send(player, 2, 0, 0f);
        SkillModeState.send(player, ID, false);
    }

    /** Whether the session may go on: player alive in the same level, the
     * skill still usable and bound, and the upkeep still paid. */
    private static boolean continues(ServerPlayer player, PlayerAbilityData data, Session session) {
        // Checked every tick before any effect. A failing check ends the session through stop().
        return player.isAlive() && data != null && !data.isReadOnly() && data.canUseAbility(ID)
                && DarkMatter.CATEGORY.equals(data.getAbility()) && data.hasLearned(ID)
                && session.level == player.level()
                && PassiveSkills.sessionMatches(data, ID, session.preset, session.slot)
                && data.upkeepHeld(session.upkeep);
    }

    /** Sustained fire: a hit every HIT_INTERVAL ticks once charged. */
    private static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) {
            return;
        }
        PlayerAbilityData data = data(player);
        if (!continues(player, data, session)) {
            stop(player);
            return;
        }
        float proficiency = data.getProficiency(ID);
        // Age increments before the checks. The first hit lands on the 20th tick after engaging,
        // then at ages 30, 40 and so on.
        session.age++;
        if (session.age == CHARGE_TICKS) {
            // Charge complete: the firing loop plays for the rest of the session.
            session.fireSound = SkillSounds.follow(player, AcademySounds.MD_MINE_LOOP.get(),
                    SoundSource.AMBIENT, 1.0f, true,
                    () -> ACTIVE.get(player.getUUID()) == session);
        }
        // The interval slot is skipped while overload-locked or when no target is hurt. Age keeps
        // counting, so the next try waits a full interval. Gain and overload follow only a hit
        // that dealt damage.
        if (session.age >= CHARGE_TICKS && (session.age - CHARGE_TICKS) % HIT_INTERVAL == 0
                && !data.isOverloadLocked() && hit(player, proficiency) != null) {
            data.addProficiency(ID, GAIN);
            data.chargeActionOverload(ID, hitOverload(proficiency), player.getAbilities().instabuild, 11);
            if (ACTIVE.get(player.getUUID()) != session) {
                return; // the session ended during the hit: no resync
            }
        }
        // Sync runs on every tick the session stays live.
        AbilitySyncEvents.sync(player, false);
    }

    /** Traces the beam (blocks occlude; the nearest living entity along the
     * line wins) and applies one light-scaled hit. */
    @Nullable
    public static Entity hit(ServerPlayer player, float proficiency) {
        Vec3 eye = player.getEyePosition();
        // The look vector is unit length, so end lies exactly range blocks out.
        Vec3 end = eye.add(player.getLookAngle().scale(range(proficiency)));
        BlockHitResult block = player.level().clip(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A block hit shortens the beam, so entities behind the block fall outside the line.
        if (block.getType() != HitResult.Type.MISS) {
            end = block.getLocation();
        }
        // Bounding boxes are widened by 0.3 so the beam need not be exact.
        Entity best = null;
        double nearest = Double.MAX_VALUE;
        // The search box is inflated by 1.0, more than the 0.3 slack below, so no candidate whose
        // widened box touches the line is missed.
        for (Entity candidate : player.level().getEntities(player, new AABB(eye, end).inflate(1.0),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && ProjectileHitSeam.hittable(e) && SkillCombat.mayAttack(player, e, ID))) {
            Optional<Vec3> clip = candidate.getBoundingBox().inflate(0.3).clip(eye, end);
            // Squared distances to the entry point are compared, and the nearest entry wins.
            if (clip.isPresent() && eye.distanceToSqr(clip.get()) < nearest) {
                nearest = eye.distanceToSqr(clip.get());
                best = candidate;
            }
        }
        if (best == null) {
            return null;
        }
        // Damage scales with the ambient light at the caster.
        return SkillCombat.attack(player, best, ID, baseHit(proficiency) * lightMultiplier(light(player)))
                ? best : null;
    }

    /** Test accessor: advance one tick exactly as {@link #playerTick} does. */
    public static void tickForTest(ServerPlayer player) {
        tick(player);
    }

    /** Test accessor: the session's charge and fire sound handles. */
    @Nullable
    public static long[] soundsForTest(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? null : new long[]{s.chargeSound, s.fireSound};
    }

    // ---- events

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /** A category change releases a held ray. */
    @SubscribeEvent
    public static void category(AbilityEvent.CategoryChange event) {
        if (event.player() instanceof ServerPlayer player && active(player)) {
            stop(player);
        }
    }

    // Logout and dimension change end the session through the idempotent stop().
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stop(player);
        }
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        // The respawned player is told once that the ray mode ended.
        if (ACTIVE.remove(event.getEntity().getUUID()) != null
                && event.getEntity() instanceof ServerPlayer player) {
            SkillModeState.send(player, ID, false);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Server stop clears sessions without ending upkeep or notifying players.
        ACTIVE.clear();
    }
}
