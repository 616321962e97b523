/*
 * Runs the random phenomena of one skill's area. Each session counts down to a draw that picks a
 * frame, then a phenomenon, then a target among applicable living entities inside the area. The
 * draw telegraphs the choice, and after a fixed lead-in it fires the choice, paying cost and
 * overload only if something happened. Lasting effects live in one static map of per-entity
 * statuses shared by every session. tickStatuses counts those down, deals the periodic damage,
 * refreshes glow, holds floating entities up, and drops each status once it runs out or its
 * session, area or settings no longer allow it.
 */
package io.github.belleto.reacademycraft.skill;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import io.github.belleto.reacademycraft.skill.HeavenSettings.Frame;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Frequency;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Phenomenon;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * Registered on the event bus for the "academy" mod id so that login runs on each player login.
 */
@EventBusSubscriber(modid = "academy")
public final class HeavenPhenomena {
    private HeavenPhenomena() {
    }

    /**
     * A damage source whose own type is the skill's pierce type but which also carries a vanilla
     * damage type as its nature, so that tag and key checks match either one.
     */
    public static final class StatusSource extends DamageSource {
        private final Holder<DamageType> nature;

        StatusSource(Holder<DamageType> type, Holder<DamageType> nature, Entity causing) {
            super(type, causing);
            this.nature = nature;
        }

        /**
         * Always the skill's id, whatever the damage type is. It is used to name the skill in
         * death messages.
         */
        public Identifier skill() {
            return HeavenManifest.ID;
        }

        public Holder<DamageType> nature() {
            return nature;
        }

        @Override
        public boolean is(TagKey<DamageType> tag) {
            // Vanilla damage tests also match the wrapped vanilla damage type.
            return super.is(tag) || nature.is(tag);
        }

        @Override
        public boolean is(ResourceKey<DamageType> key) {
            // Matching the nature lets code that tests for a vanilla key, such as ON_FIRE or
            // WITHER, treat this source as that kind of damage.
            return super.is(key) || nature.is(key);
        }

        @Override
        public Component getLocalizedDeathMessage(LivingEntity victim) {
            // The message key comes from the skill's own type, not the nature. The caster falls
            // back to "?" when there is no causing entity, and the skill name falls back to its
            // raw id when the catalog has no entry.
            var definition = SkillCatalog.find(skill());
            Entity caster = getEntity();
            return Component.translatable("death.attack." + type().msgId(), victim.getDisplayName(),
                    caster == null ? Component.literal("?") : caster.getDisplayName(),
                    definition == null ? Component.literal(skill().toString()) : Component.translatable(definition.translation()));
        }
    }

    /**
     * Pairs the skill's pierce type with the registered vanilla type. getOrThrow throws if the
     * nature key is missing from the damage type registry.
     */
    private static StatusSource statusSource(LivingEntity entity, Entity causing, ResourceKey<DamageType> nature) {
        var access = entity.level().registryAccess();
        return new StatusSource(SkillDamageSource.type(access, HeavenManifest.ID, SkillDamageSource.Style.PIERCE),
                access.lookupOrThrow(Registries.DAMAGE_TYPE).getOrThrow(nature), causing);
    }

    public static DamageSource statusSourceForTest(LivingEntity entity, Entity causing, ResourceKey<DamageType> type) {
        return statusSource(entity, causing, type);
    }

    /**
     * One running phenomenon on one entity. value is its strength (damage per pulse or upward
     * speed), left is the ticks remaining, and by is the owning session, which is checked for
     * validity and supplies the caster.
     */
    private static final class Status {
        final float value;
        final HeavenManifest.Session by;
        int left;

        Status(float value, int left, HeavenManifest.Session by) {
            this.value = value;
            this.left = left;
            this.by = by;
        }
    }

    /**
     * A drawn but not yet fired phenomenon. left starts at TELEGRAPH and tick lowers it once per
     * call, so the effect fires on the tenth call after the draw.
     */
    static final class Pending {
        final LivingEntity target;
        final Phenomenon phenomenon;
        int left = TELEGRAPH;

        Pending(LivingEntity target, Phenomenon phenomenon) {
            this.target = target;
            this.phenomenon = phenomenon;
        }
    }

    /**
     * Shared by all sessions. An entity holds at most one status per phenomenon, so a later apply
     * replaces an earlier one, even one from another session.
     */
    private static final Map<LivingEntity, EnumMap<Phenomenon, Status>> STATUSES = new HashMap<>();

    // The burst draw telegraphs what it picks: a fixed window between the decision and the effect.
    public static final int TELEGRAPH = 10;

    // Overload charged per second of phenomenon activity.
    public static final float OVERLOAD_PER_SECOND = 200F / 18F;

    /**
     * Draw interval in ticks, going from 200 at proficiency 0 to 100 at proficiency 1. For
     * example, p = 0.5 gives 150.
     */
    public static int interval(float p) {
        return Math.round(ArcGen.lerp(200, 100, p));
    }

    public static float overload(HeavenSettings settings, Phenomenon phenomenon, float p) {
        // Overload for one event is the per-second rate times the seconds it covers. The draw
        // interval is scaled by the frame's interval and divided by 20 ticks per second. At p = 1
        // with frame interval 1, that is 100 / 20 = 5 s, times 200/18, which is about 55.6.
        return OVERLOAD_PER_SECOND * interval(p) * settings.frameFrequency(phenomenon.frame()).interval() / 20F;
    }

    public static int statusTicks(float p) {
        return Math.round(ArcGen.lerp(80, 160, p));
    }

    public static int glowTicks(float p) {
        return Math.round(ArcGen.lerp(120, 280, p));
    }

    /**
     * Each frame's cost halves from proficiency 0 to proficiency 1. For example, lightning costs
     * 120 at p = 0 and 60 at p = 1.
     */
    public static float cost(Phenomenon phenomenon, float p) {
        return switch (phenomenon.frame()) {
            case STATUS -> ArcGen.lerp(40, 20, p);
            case GLOW -> ArcGen.lerp(20, 10, p);
            case LIGHTNING -> ArcGen.lerp(120, 60, p);
            case MUTATION -> ArcGen.lerp(200, 100, p);
        };
    }

    // Per-draw chance of each frame: its share of the weights, scaled by the fastest interval
    // over the frame's own interval.
    public static Map<Frame, Double> chances(Map<Frame, Frequency> available) {
        // Example: frames with weights 3 and 1 and intervals 1 and 2 give a total of 4 and a
        // fastest interval of 1. The chances are 0.75 and 0.125. Since the fastest interval never
        // exceeds any frame's interval, the chances sum to at most 1, and the remainder (here
        // 0.125) is the chance that a draw picks nothing.
        EnumMap<Frame, Double> out = new EnumMap<>(Frame.class);
        if (available.isEmpty()) {
            return out;
        }
        double total = 0;
        for (Frame frame : available.keySet()) {
            total += frame.weight();
        }
        double fastest = drawScale(available);
        for (var entry : available.entrySet()) {
            out.put(entry.getKey(), entry.getKey().weight() / total * fastest / entry.getValue().interval());
        }
        return out;
    }

    // The shortest interval among the available frames, or 1 when none is available.
    public static float drawScale(Map<Frame, Frequency> available) {
        // Starts at Float.MAX_VALUE so that the first interval always wins. The empty case is
        // answered separately because the start value would otherwise leak out.
        float fastest = Float.MAX_VALUE;
        for (Frequency frequency : available.values()) {
            fastest = Math.min(fastest, frequency.interval());
        }
        return available.isEmpty() ? 1 : fastest;
    }

    /**
     * Returns 0 when the entity has no such status, which is the same result as a status of
     * strength 0.
     */
    public static float value(LivingEntity entity, Phenomenon phenomenon) {
        EnumMap<Phenomenon, Status> map = STATUSES.get(entity);
        Status status = map == null ? null : map.get(phenomenon);
        return status == null ? 0 : status.value;
    }

    public static boolean has(LivingEntity entity, Phenomenon phenomenon) {
        EnumMap<Phenomenon, Status> map = STATUSES.get(entity);
        return map != null && map.containsKey(phenomenon);
    }

    public static int left(LivingEntity entity, Phenomenon phenomenon) {
        EnumMap<Phenomenon, Status> map = STATUSES.get(entity);
        Status status = map == null ? null : map.get(phenomenon);
        return status == null ? 0 : status.left;
    }

    /**
     * True while any entity holds any status from any session.
     */
    static boolean busy() {
        return !STATUSES.isEmpty();
    }

    // A disabled kind or an out-of-range target is filtered before the draw: the draw asks
    // what may occur, never what may not.
    public static boolean applicable(HeavenManifest.Session session, Phenomenon phenomenon, LivingEntity entity) {
        // classify returns null for entities that fall in no target class, and those never receive
        // a phenomenon.
        HeavenSettings.Target target = HeavenManifest.classify(session.player(), session.settings(), entity);
        if (target == null || !session.settings().enabled(phenomenon, target)) {
            return false;
        }
        // Harmful phenomena only reach entities the caster may harm.
        if (phenomenon.harmful() && !HeavenManifest.mayHarm(session, entity)) {
            return false;
        }
        // Per-kind immunity. BURN skips fire-immune or fire-resistant entities, POISON and WITHER
        // ask whether the effect could apply, DARK reaches only players, and MUTATION defers to
        // HeavenMutation.
        return switch (phenomenon) {
            case BURN -> !entity.fireImmune() && !entity.hasEffect(MobEffects.FIRE_RESISTANCE);
            case POISON -> entity.canBeAffected(new MobEffectInstance(MobEffects.POISON));
            case WITHER -> entity.canBeAffected(new MobEffectInstance(MobEffects.WITHER));
            case DARK -> entity instanceof Player;
            case MUTATION -> HeavenMutation.eligible(entity);
            default -> true;
        };
    }

    // One candidate list per phenomenon, from the living entities inside the area.
    private static Map<Phenomenon, List<LivingEntity>> candidates(HeavenManifest.Session session) {
        EnumMap<Phenomenon, List<LivingEntity>> out = new EnumMap<>(Phenomenon.class);
        // The area is checked again here because the inside list may still hold entities that have
        // left. An entity lands in the list of every phenomenon it is applicable to.
        for (LivingEntity entity : session.inside) {
            if (!entity.isAlive() || !session.area.contains(entity)) {
                continue; // dead or outside the area
            }
            for (Phenomenon phenomenon : Phenomenon.values()) {
                if (applicable(session, phenomenon, entity)) {
                    out.computeIfAbsent(phenomenon, k -> new ArrayList<>()).add(entity);
                }
            }
        }
        return out;
    }

    // The decision now, the effect one lead-in later.
    static void draw(HeavenManifest.Session session) {
        HeavenSettings settings = session.settings();
        RandomSource random = session.player().getRandom();
        Map<Phenomenon, List<LivingEntity>> candidates = candidates(session);
        EnumMap<Frame, Frequency> available = new EnumMap<>(Frame.class);
        for (Phenomenon phenomenon : candidates.keySet()) {
            available.put(phenomenon.frame(), settings.frameFrequency(phenomenon.frame()));
        }
        // The wait until the next draw is the proficiency interval scaled by the fastest available
        // frame, with a floor of 1 tick. For example, p = 0 with a fastest frame interval of 2
        // gives 400 ticks. With nothing available the scale is 1, so an empty area is checked
        // again after a single interval.
        session.drawIn = Math.max(1,
                Math.round(interval(session.proficiency()) * drawScale(available)));
        if (available.isEmpty()) {
            return; // nothing on offer, the interval absorbs the wait
        }
        // The frame first, by its chance.
        double roll = random.nextDouble();
        Frame chosen = null;
        // A cumulative walk over the chances. Because they can sum to less than 1, the roll may
        // outlast every entry, leaving chosen null so that this draw produces nothing.
        for (var entry : chances(available).entrySet()) {
            roll -= entry.getValue();
            if (roll < 0) {
                chosen = entry.getKey();
                break;
            }
        }
        if (chosen == null) {
            return;
        }
        // Then the phenomenon within it, by the frequencies.
        Phenomenon phenomenon = pick(settings, candidates, chosen, random.nextDouble());
        if (phenomenon == null) {
            return;
        }
        List<LivingEntity> list = candidates.get(phenomenon);
        // The target is uniform among the entities eligible for the chosen phenomenon.
        LivingEntity target = list.get(random.nextInt(list.size()));
        // Nothing is telegraphed when the cost cannot be paid.
        if (!session.canPay(cost(phenomenon, session.proficiency()))) {
            return;
        }
        // The choice is stored for tick to fire after the lead-in. Cost is only checked here, not
        // paid, and fire checks it again.
        session.pending = new Pending(target, phenomenon);
        HeavenVisuals.telegraph(session, target);
    }

    // Weighted by the inverse of each phenomenon's interval within the frame; falls back to the
    // last match.
    @Nullable
    static Phenomenon pick(HeavenSettings settings,
                           Map<Phenomenon, List<LivingEntity>> candidates, Frame frame, double roll) {
        // Example: two phenomena in the frame with intervals 1 and 3 give weights 1 and 1/3 and a
        // total of 4/3. A roll of 0.8 gives at = 1.07, which passes the first weight and stops on
        // the second.
        double total = 0;
        for (Phenomenon phenomenon : candidates.keySet()) {
            if (phenomenon.frame() == frame) {
                total += 1F / settings.frequency(phenomenon).interval();
            }
        }
        double at = roll * total;
        Phenomenon last = null;
        for (Phenomenon phenomenon : candidates.keySet()) {
            if (phenomenon.frame() != frame) {
                continue;
            }
            last = phenomenon;
            at -= 1F / settings.frequency(phenomenon).interval();
            if (at < 0) {
                return phenomenon;
            }
        }
        // last covers rounding that leaves at at or just above 0 after the final subtraction. It
        // stays null when no candidate belongs to the frame.
        return last;
    }

    /**
     * Advances one session by one step: drop work while overload-locked, fire a due pending event,
     * then count down to the next draw.
     */
    static void tick(HeavenManifest.Session session) {
        if (session.data.isOverloadLocked()) {
            // While overload-locked, any pending phenomenon is dropped.
            session.pending = null;
            return;
        }
        // The lead-in ends before the draw runs, so an event and the next draw can share a tick.
        if (session.pending != null && --session.pending.left <= 0) {
            // pending is cleared before fire so that a draw within fire, or a failed fire, does
            // not leave the old event in place.
            Pending pending = session.pending;
            session.pending = null;
            fire(session, pending.target, pending.phenomenon);
        }
        // drawIn was set by the previous draw, so draws repeat at the interval even when they pick
        // nothing.
        if (--session.drawIn <= 0) {
            draw(session);
        }
    }

    /**
     * Every condition from the draw is checked again because the target, session or settings may
     * have changed during the lead-in. The method returns true only when the effect took place and
     * was paid for.
     */
    public static boolean fire(HeavenManifest.Session session, LivingEntity target, Phenomenon phenomenon) {
        if (!target.isAlive() || !session.alive() || !session.area.contains(target) || !applicable(session, phenomenon, target)) {
            return false; // gone between the decision and the effect
        }
        float p = session.proficiency();
        float cost = cost(phenomenon, p);
        if (!session.canPay(cost)) {
            return false;
        }
        // Whether anything happened is decided before anything is paid.
        boolean occurred = switch (phenomenon) {
            // Mutation reports its own success, so a refused mutation costs nothing.
            case MUTATION -> HeavenMutation.mutate(target, session);
            case GLOW -> {
                apply(target, phenomenon, 1, glowTicks(p), session);
                yield true;
            }
            case LIGHTNING -> {
                // Lightning is an immediate contact attack from the caster rather than a status.
                // pulseDamage's result decides whether it counts as having occurred.
                float damage = phenomenon.value(p);
                yield HeavenEffects.pulseDamage(target, () ->
                        SkillCombat.attackContact(session.player(), target, HeavenManifest.ID, damage));
            }
            default -> {
                apply(target, phenomenon, phenomenon.value(p), statusTicks(p), session);
                yield true;
            }
        };
        if (!occurred) {
            return false;
        }
        // canPay was checked above, so the payment matches the check made before the effect.
        session.tryPay(cost);
        // Overload is charged per event. The creative-mode flag from the player's abilities is
        // passed along with it.
        session.data.chargeActionOverload(HeavenManifest.ID, overload(session.settings(), phenomenon, p), session.player().getAbilities().instabuild, 0);
        // Only an effect on someone other than the caster marks the session as useful.
        if (target != session.player()) {
            session.useful = true;
        }
        HeavenVisuals.occurred(session, target, phenomenon);
        return true;
    }

    private static void apply(LivingEntity target, Phenomenon phenomenon, float value, int ticks, HeavenManifest.Session session) {
        // Replaces any existing status of the same phenomenon on the target, resetting its timer
        // and its owner.
        STATUSES.computeIfAbsent(target, e -> new EnumMap<>(Phenomenon.class)).put(phenomenon, new Status(value, ticks, session));
        if (phenomenon == Phenomenon.DARK) {
            DirectEffects.remove(target, HeavenManifest.ID); // replace any earlier grant from this skill
            // Blindness at amplifier 0 for the same length as the status, tagged with the skill id
            // so that remove and login can find it.
            DirectEffects.add(target, DirectEffects.Kind.BLINDNESS, 0, ticks, HeavenManifest.ID, session.player());
        }
        if (phenomenon == Phenomenon.SLOW) {
            // SLOW has no case in act. It is handled through HeavenEffects.refresh, which runs
            // after the map is updated.
            HeavenEffects.refresh(target);
        }
    }

    /**
     * Runs one tick for every status of every session. Dead entities are dropped outright, without
     * the per-phenomenon removal steps.
     */
    static void tickStatuses() {
        if (STATUSES.isEmpty()) {
            return;
        }
        // Both loops iterate over copies, so statuses and entities can be removed mid-loop without
        // a ConcurrentModificationException.
        for (var entry : List.copyOf(STATUSES.entrySet())) {
            LivingEntity entity = entry.getKey();
            EnumMap<Phenomenon, Status> map = entry.getValue();
            if (!entity.isAlive()) {
                STATUSES.remove(entity);
                continue;
            }
            for (Phenomenon phenomenon : List.copyOf(map.keySet())) {
                Status status = map.get(phenomenon);
                // The count is lowered before acting. A status from statusTicks(0) = 80 acts at
                // left 79 down to 1, so burn pulses at 60, 40 and 20, which is three times.
                if (--status.left <= 0 || !stillValid(entity, phenomenon, status)) {
                    remove(entity, map, phenomenon);
                    continue;
                }
                act(entity, phenomenon, status);
                // Breaking leaves the remaining statuses in the map. The next call removes the
                // entity through its isAlive check.
                if (!entity.isAlive()) {
                    break; // the rest are not run on the corpse
                }
            }
            if (map.isEmpty()) {
                STATUSES.remove(entity);
            }
        }
    }

    // A status ends when its session ends, its target leaves the area, or the target is no
    // longer eligible.
    private static boolean stillValid(LivingEntity entity, Phenomenon phenomenon, Status status) {
        // The session can end, or its settings can change, while the status runs. Harmful kinds
        // are also dropped once the entity becomes immune to harm.
        HeavenManifest.Session session = status.by;
        if (!session.alive() || !session.area.contains(entity)) {
            return false;
        }
        HeavenSettings.Target target = HeavenManifest.classify(session.player(), session.settings(), entity);
        return target != null && session.settings().enabled(phenomenon, target)
                && (!phenomenon.harmful() || !HeavenManifest.harmImmune.test(entity));
    }

    /**
     * Undoes the side effects that apply set up, one phenomenon at a time.
     */
    private static void remove(LivingEntity entity, Map<Phenomenon, Status> map, Phenomenon phenomenon) {
        map.remove(phenomenon);
        if (phenomenon == Phenomenon.DARK) {
            // Only this skill's grant, so a player's own blindness is never touched.
            DirectEffects.remove(entity, HeavenManifest.ID);
        }
        if (phenomenon == Phenomenon.SLOW) {
            HeavenEffects.refresh(entity);
        }
        if (phenomenon == Phenomenon.GLOW) {
            HeavenVisuals.glowEnded(entity);
        }
    }

    /**
     * The damage and glow forms run when left is a multiple of 20, which is once per 20 ticks.
     * FLOAT acts on every tick.
     */
    private static void act(LivingEntity entity, Phenomenon phenomenon, Status status) {
        switch (phenomenon) {
            case BURN -> {
                if (status.left % 20 == 0) {
                    burn(entity, status);
                }
            }
            case POISON -> {
                if (status.left % 20 == 0) {
                    poison(entity, status);
                }
            }
            case WITHER -> {
                if (status.left % 20 == 0) {
                    wither(entity, status);
                }
            }
            case GLOW -> {
                if (status.left % 20 == 0) {
                    HeavenVisuals.glowRefresh(entity, status.by.player());
                }
            }
            case FLOAT -> {
                // Force the vertical speed rather than add to it.
                Vec3 motion = entity.getDeltaMovement();
                // value is treated as blocks per second and divided by 20 to give a per-tick
                // speed.
                entity.setDeltaMovement(motion.x, status.value / 20F, motion.z);
                // The raising is not a fall.
                entity.fallDistance = 0;
                // Players need the new motion sent to their client.
                if (entity instanceof ServerPlayer) {
                    entity.hurtMarked = true;
                }
            }
            default -> {
            }
        }
    }

    private static DamageSource source(Status status, LivingEntity entity, ResourceKey<DamageType> type) {
        return statusSource(entity, status.by.player(), type);
    }

    /**
     * Permission to harm is checked again on every pulse, so damage stops as soon as the caster
     * may no longer harm the entity.
     */
    private static boolean statusHurt(LivingEntity entity, Status status, ResourceKey<DamageType> type, float amount) {
        return HeavenManifest.mayHarm(status.by, entity)
                && PierceHits.hurt(entity, source(status, entity, type), amount);
    }

    /**
     * Immunity is checked on every pulse because fire resistance can be gained after the status is
     * applied.
     */
    private static void burn(LivingEntity entity, Status status) {
        if (entity.fireImmune() || entity.hasEffect(MobEffects.FIRE_RESISTANCE)) {
            return;
        }
        HeavenEffects.pulseDamage(entity, () -> statusHurt(entity, status, DamageTypes.ON_FIRE, status.value));
    }

    private static void poison(LivingEntity entity, Status status) {
        // Poison stops at 1 health, as vanilla poison does.
        float amount = Math.min(status.value, entity.getHealth() - 1);
        // Example: at 3 health with strength 4, the pulse deals 2. At 1 health or below, no pulse
        // happens.
        if (amount <= 0) {
            return;
        }
        HeavenEffects.pulseDamage(entity, () -> statusHurt(entity, status, DamageTypes.MAGIC, amount));
    }

    /**
     * Unlike poison, wither has no health floor and can kill.
     */
    private static void wither(LivingEntity entity, Status status) {
        HeavenEffects.pulseDamage(entity, () -> statusHurt(entity, status, DamageTypes.WITHER, status.value));
    }

    /**
     * Does nothing when the entity lacks the status. The damage forms skip act's per-second check.
     */
    public static void actForTest(LivingEntity entity, Phenomenon phenomenon) {
        EnumMap<Phenomenon, Status> map = STATUSES.get(entity);
        Status status = map == null ? null : map.get(phenomenon);
        if (status == null) {
            return;
        }
        // The damage forms run directly, without waiting for the per-second tick.
        switch (phenomenon) {
            case BURN -> burn(entity, status);
            case POISON -> poison(entity, status);
            case WITHER -> wither(entity, status);
            default -> act(entity, phenomenon, status);
        }
    }

    public static void tickStatusesForTest() {
        tickStatuses();
    }

    public static void drawForTest(HeavenManifest.Session session) {
        draw(session);
    }

    @Nullable
    public static Phenomenon pendingForTest(HeavenManifest.Session session) {
        return session.pending == null ? null : session.pending.phenomenon;
    }

    public static int drawInForTest(HeavenManifest.Session session) {
        return session.drawIn;
    }

    /**
     * Hands all statuses from one entity object to another and refreshes the new holder's effects.
     * It does nothing when the source holds none.
     */
    static void move(LivingEntity from, LivingEntity to) {
        EnumMap<Phenomenon, Status> map = STATUSES.remove(from);
        if (map == null) {
            return;
        }
        STATUSES.put(to, map);
        HeavenEffects.refresh(to);
    }

    /**
     * Drops every status without running remove, so blindness and glow clean-up do not happen
     * here.
     */
    static void clear() {
        STATUSES.clear();
    }

    /**
     * Blindness tagged with the skill id may outlast its status, since clear and dead-entity
     * removal skip the clean-up.
     */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Clear any leftover blindness grant from this skill.
        DirectEffects.remove(e.getEntity(), HeavenManifest.ID);
    }

}
