package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.event.AcademyLivingDamageEvent;
import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.RangedBowAttackGoal;
import net.minecraft.world.entity.ai.goal.WrappedGoal;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.util.ObfuscationReflectionHelper;

/**
 * The Heaven effect layer, applied to the living entities inside every live
 * {@linkplain HeavenManifest area manifest}. Each contained entity is classified by the session owner's
 * settings, each pair resolves Off / Up / Down, and the strongest offer per effect is kept:
 * <ul>
 *   <li><b>regeneration</b> — a once-a-second pulse heals the entity (or grants CP to a dark body),
 *       paid for by the session;</li>
 *   <li><b>damage over time</b> — a once-a-second pulse deals damage through {@link SkillCombat};</li>
 *   <li><b>movement / attack speed</b> — transient attribute modifiers, plus stepping of running mob
 *       attack goal timers;</li>
 *   <li><b>damage scaling</b> — {@link #attack} scales damage the entity <em>deals</em> and
 *       {@link #damage} scales damage the entity <em>takes</em>.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "academy")
public final class HeavenEffects {
    /** Slot count, cached for array sizing. */
    private static final int COUNT = HeavenSettings.Effect.values().length;
    /** Attribute modifier ids. */
    private static final Identifier MOVE_UP_ID = Identifier.fromNamespaceAndPath("academy", "heaven_move_up");
    private static final Identifier MOVE_DOWN_ID = Identifier.fromNamespaceAndPath("academy", "heaven_move_down");
    private static final Identifier HASTE_ID = Identifier.fromNamespaceAndPath("academy", "heaven_haste");
    private static final Identifier DELAY_ID = Identifier.fromNamespaceAndPath("academy", "heaven_delay");

    /**
     * The resolved view for one entity: the strongest strength per slot plus the session that supplied
     * it, and every session offering regeneration.
     */
    private static final class Applied {
        /** Resolved strength per {@link HeavenSettings.Effect}, 0 when unapplied. */
        final float[] value = new float[HeavenEffects.COUNT];
        /** The session each strength came from, so credits and pulses name an owner. */
        final HeavenManifest.Session[] by = new HeavenManifest.Session[HeavenEffects.COUNT];
        /** Every session offering regeneration. */
        final List<HeavenManifest.Session> regen = new ArrayList<>(1);
        /** Last resolved position, for {@link HeavenSettings.Effect#MOVE_UP}'s useful credit. */
        @Nullable
        Vec3 lastPosition;
        /** Fractional goal-timer ticks carried between ticks by {@link #tempo}. */
        float tempoCarry;

        void offer(HeavenSettings.Effect effect, float amount, HeavenManifest.Session session) {
            if (effect == HeavenSettings.Effect.REGEN) {
                regen.add(session);
            }
            // Regeneration offers are listed before the strength check, so weaker sessions are
            // still recorded; on equal strength the first session keeps the slot.
            if (amount <= value[effect.ordinal()]) {
                return;
            }
            value[effect.ordinal()] = amount;
            by[effect.ordinal()] = session;
        }

        float get(HeavenSettings.Effect effect) {
            return value[effect.ordinal()];
        }

        void credit(HeavenSettings.Effect effect) {
            HeavenManifest.Session session = by[effect.ordinal()];
            // No-op when no session supplied this slot.
            if (session != null) {
                session.useful = true;
            }
        }
    }

    /** Entity → resolved slots, replaced on each resolve. */
    private static Map<LivingEntity, Applied> applied = new HashMap<>();

    /**
     * Dark body CP regeneration: the share at zero proficiency, the share at full proficiency, and the
     * duration in ticks of each grant.
     */
    public static final float BODY_CP_SHARE_AT_ZERO = 0.10F;
    public static final float BODY_CP_SHARE_AT_FULL = 0.30F;
    public static final int BODY_CP_TICKS = 21;

    private HeavenEffects() {
    }

    /** True while anything is applied — gates all entity work. */
    static boolean busy() {
        return !applied.isEmpty();
    }

    /** Drop every applied entry. */
    static void clear() {
        applied = new HashMap<>();
    }

    /**
     * The number of distinct (target, pair) cells that currently act on at least one living entity
     * inside the session's area.
     */
    public static int cells(HeavenManifest.Session session) {
        HeavenSettings settings = session.settings();
        // Each cell is one int, target ordinal × pair count + pair ordinal; with 4 pairs, target 1
        // and pair 2 give 6, unique per combination.
        HashSet<Integer> cells = new HashSet<>();
        for (LivingEntity entity : session.inside) {
            // Unlike resolve(), only live entities still inside the area count here.
            if (!entity.isAlive() || !session.area().contains(entity)) {
                continue;
            }
            HeavenSettings.Target target = HeavenManifest.classify(session.player(), settings, entity);
            if (target == null) {
                continue;
            }
            for (HeavenSettings.Pair pair : HeavenSettings.Pair.values()) {
                HeavenSettings.Choice choice = settings.choice(target, pair);
                if (choice == HeavenSettings.Choice.OFF) {
                    continue;
                }
                HeavenSettings.Effect effect = HeavenSettings.Effect.of(pair, choice);
                // Harmful effects need permission to harm; of the beneficial ones only
                // regeneration can be refused.
                if (effect.harmful() ? !HeavenManifest.mayHarm(session, entity)
                        : effect == HeavenSettings.Effect.REGEN && regenRefused(entity)) {
                    continue;
                }
                cells.add(target.ordinal() * HeavenSettings.Pair.values().length + pair.ordinal());
            }
        }
        return cells.size();
    }

    /**
     * Recompute the applied set from the live sessions. Each slot takes its strongest strength over all
     * sessions containing the entity, resolved from that session's proficiency. Sessions are then
     * credited by {@link #creditScan}, and the attributes of every entity in the old or new set are
     * refreshed, so an entity leaving a manifest loses its modifiers.
     */
    static void resolve() {
        // The old map is kept so entities that left still get their modifiers stripped and
        // survivors keep position and tempo state.
        Map<LivingEntity, Applied> previous = applied;
        Map<LivingEntity, Applied> next = new HashMap<>();
        for (HeavenManifest.Session session : HeavenManifest.sessions()) {
            HeavenSettings settings = session.settings();
            float p = session.proficiency();
            for (LivingEntity entity : session.inside) {
                HeavenSettings.Target target = HeavenManifest.classify(session.player(), settings, entity);
                if (target == null) {
                    continue;
                }
                for (HeavenSettings.Pair pair : HeavenSettings.Pair.values()) {
                    HeavenSettings.Choice choice = settings.choice(target, pair);
                    if (choice == HeavenSettings.Choice.OFF) {
                        continue;
                    }
                    HeavenSettings.Effect effect = HeavenSettings.Effect.of(pair, choice);
                    if (effect.harmful() ? !HeavenManifest.mayHarm(session, entity)
                            : effect == HeavenSettings.Effect.REGEN && regenRefused(entity)) {
                        continue;
                    }
                    // Each session offers strength from its own proficiency; offer() keeps the
                    // largest per slot.
                    next.computeIfAbsent(entity, e -> new Applied()).offer(effect, effect.value(p), session);
                }
            }
        }
        // Carry position and tempo over from the previous resolve, then credit.
        next.forEach((entity, now) -> {
            Applied old = previous.get(entity);
            if (old != null) {
                now.lastPosition = old.lastPosition;
                now.tempoCarry = old.tempoCarry;
            }
            // Runs before lastPosition is overwritten, so movement is measured against the
            // previous resolve.
            creditScan(entity, now);
            now.lastPosition = entity.position();
        });
        applied = next;
        // Union of old and new, so entities leaving every manifest are refreshed to zero.
        HashSet<LivingEntity> touched = new HashSet<>(previous.keySet());
        touched.addAll(next.keySet());
        for (LivingEntity entity : touched) {
            refresh(entity);
        }
    }

    /**
     * Credit sessions applying a harmful effect to an entity other than their own player, and the
     * move-up session when the entity has moved since the last resolve.
     */
    private static void creditScan(LivingEntity entity, Applied now) {
        for (HeavenSettings.Effect effect : HeavenSettings.Effect.values()) {
            HeavenManifest.Session session = now.by[effect.ordinal()];
            // A harmful effect on the session's own player earns no credit.
            if (session == null || !effect.harmful() || entity == session.player()) {
                continue;
            }
            session.useful = true;
        }
        if (now.by[HeavenSettings.Effect.MOVE_UP.ordinal()] != null && now.lastPosition != null
                && now.lastPosition.distanceToSqr(entity.position()) > 0.01) {
            now.credit(HeavenSettings.Effect.MOVE_UP);
        }
    }

    /**
     * Keep one {@link AttributeModifier} at the wanted value: add when wanted and absent, replace on a
     * change, remove when no longer wanted. Transient, so it never reaches the save file.
     */
    private static void modifier(LivingEntity entity, Holder<Attribute> attribute, Identifier id, String name, double amount) {
        AttributeInstance instance = entity.getAttribute(attribute);
        if (instance == null) {
            return;
        }
        AttributeModifier current = instance.getModifier(id);
        // Zero always means no modifier at all.
        if (amount == 0D) {
            if (current != null) {
                instance.removeModifier(id);
            }
            return;
        }
        // An unchanged amount is left in place instead of being removed and re-added.
        if (current != null && current.amount() == amount) {
            return;
        }
        if (current != null) {
            instance.removeModifier(id);
        }
        // ADD_MULTIPLIED_TOTAL scales the final value by 1 + amount, so 0.2 gives ×1.2.
        instance.addTransientModifier(new AttributeModifier(id, amount, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /** Re-derive an entity's slots from {@link #applied} and sync the attribute modifiers. */
    static void refresh(LivingEntity entity) {
        Applied now = entity.isRemoved() ? null : applied.get(entity);
        float up = now == null ? 0F : now.get(HeavenSettings.Effect.MOVE_UP);
        // Slow from the phenomenon layer applies even to entities with no applied entry; the
        // larger of the two wins rather than summing.
        float down = entity.isRemoved() ? 0F
                : Math.max(now == null ? 0F : now.get(HeavenSettings.Effect.MOVE_DOWN),
                        HeavenPhenomena.value(entity, HeavenSettings.Phenomenon.SLOW));
        float haste = now == null ? 0F : now.get(HeavenSettings.Effect.HASTE);
        float delay = now == null ? 0F : now.get(HeavenSettings.Effect.DELAY);
        for (Holder<Attribute> attribute : List.of(Attributes.MOVEMENT_SPEED, Attributes.FLYING_SPEED)) {
            modifier(entity, attribute, MOVE_UP_ID, "academy heaven move up", up);
            // Negated, so a down strength of 0.3 leaves ×0.7 speed.
            modifier(entity, attribute, MOVE_DOWN_ID, "academy heaven move down", -down);
        }
        // Attack speed scales inversely with the haste and delay interval factors.
        modifier(entity, Attributes.ATTACK_SPEED, HASTE_ID, "academy heaven haste",
                haste <= 0F ? 0D : 1F / (1F - haste) - 1F);
        // Haste 0.25 gives 1/0.75 − 1 ≈ +0.33 above; delay 0.5 gives 1/1.5 − 1 ≈ −0.33, about
        // ×0.67 attack speed.
        modifier(entity, Attributes.ATTACK_SPEED, DELAY_ID, "academy heaven delay",
                delay <= 0F ? 0D : 1F / (1F + delay) - 1F);
    }

    /** Resolved slot strength for a contained entity; the read the damage paths and tests share. */
    public static float value(LivingEntity entity, HeavenSettings.Effect effect) {
        Applied now = applied.get(entity);
        return now == null ? 0F : now.get(effect);
    }

    /** Scales the damage an entity deals: {@code (1 + up) × (1 − max(down, Weak))}. */
    public static float attackFactor(LivingEntity attacker) {
        // Weaker of attack-down and Weak does not stack; only the larger is used.
        float down = Math.max(value(attacker, HeavenSettings.Effect.ATTACK_DOWN),
                HeavenPhenomena.value(attacker, HeavenSettings.Phenomenon.WEAK));
        // Up 0.5 with down 0.2 gives 1.5 × 0.8 = 1.2.
        return (1F + value(attacker, HeavenSettings.Effect.ATTACK_UP)) * (1F - down);
    }

    /**
     * Scales damage an entity takes; damage that bypasses invulnerability is never scaled, and sources
     * that bypass re-defenses ignore the defense-up reduction.
     */
    public static float takenFactor(LivingEntity victim, DamageSource source) {
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return 1F;
        }
        float reduce = SkillDamageSource.bypassesReDefenses(source) ? 0F : value(victim, HeavenSettings.Effect.DEFENSE_UP);
        // Defense-up 0.3 with defense-down 0.5 gives 0.7 × 1.5 = 1.05.
        return (1F - reduce) * (1F + value(victim, HeavenSettings.Effect.DEFENSE_DOWN));
    }

    /**
     * Stretch or shrink an attack interval by the entity's haste and delay. Returns the interval
     * unchanged when the factor is exactly 1, and never less than 1 otherwise.
     */
    public static int scaledInterval(LivingEntity attacker, int base) {
        float factor = (1F - value(attacker, HeavenSettings.Effect.HASTE))
                * (1F + value(attacker, HeavenSettings.Effect.DELAY));
        // Haste 0.25 gives factor 0.75, so base 20 becomes 15; the small subtraction keeps float
        // error such as 15.000001 from rounding up to 16.
        return factor == 1F ? base : Math.max(1, (int) Math.ceil(base * factor - 1.0e-4F));
    }

    /**
     * The living dealer whose damage this layer may scale: a dark matter beetle for its own skill
     * damage, otherwise the source's living entity; status and thorns damage have none.
     */
    @Nullable
    public static LivingEntity dealer(DamageSource source) {
        if (source instanceof HeavenPhenomena.StatusSource || source.is(DamageTypes.THORNS)) {
            return null;
        }
        if (source instanceof SkillDamageSource skill) {
            // Other skill damage is never scaled, even when its source entity is living.
            return skill.skill().equals(DarkMatter.BEETLE)
                    && skill.getDirectEntity() instanceof DarkMatterBeetle beetle ? beetle : null;
        }
        return source.getEntity() instanceof LivingEntity living ? living : null;
    }

    /** Scale outgoing damage by the dealer's attack factor. */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void attack(AcademyLivingHurtEvent event) {
        PierceHits.hurtStage(event, HeavenEffects::attackBody);
    }

    private static void attackBody(AcademyLivingHurtEvent event) {
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        LivingEntity attacker = dealer(event.getSource());
        if (attacker == null) {
            return;
        }
        Applied now = applied.get(attacker);
        if (now != null) {
            // Credited on every hit by a contained dealer, before and regardless of whether the
            // factor changes the amount.
            now.credit(HeavenSettings.Effect.ATTACK_UP);
            now.credit(HeavenSettings.Effect.HASTE);
        }
        float factor = attackFactor(attacker);
        if (factor != 1F) {
            event.setAmount(event.getAmount() * factor);
        }
    }

    /** Scale incoming damage by the victim's taken factor. */
    @SubscribeEvent(priority = EventPriority.HIGH, receiveCanceled = true)
    public static void damage(AcademyLivingDamageEvent event) {
        PierceHits.damageStage(event, HeavenEffects::damageBody);
    }

    private static void damageBody(AcademyLivingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide()) {
            return;
        }
        // Victims outside every manifest are skipped entirely, although takenFactor itself would
        // give 1 for them.
        Applied now = applied.get(victim);
        if (now == null) {
            return;
        }
        float factor = takenFactor(victim, event.getSource());
        if (factor == 1F) {
            return;
        }
        event.setAmount(event.getAmount() * factor);
        // Only a net reduction credits defense-up; a net increase is credited through creditScan
        // instead.
        if (factor < 1F) {
            now.credit(HeavenSettings.Effect.DEFENSE_UP);
        }
    }

    // ---- the per-second pulses (server) --------------------------------------------------------

    /**
     * Called once per server tick: step mob attack-goal tempo, and run the regeneration / damage pulse
     * once a second.
     */
    static void tick(long time) {
        // Every 20th tick, one second at the normal tick rate.
        boolean second = time % 20L == 0L;
        // A copy, so heals and damage dealt during pulses cannot disturb the iteration.
        for (Map.Entry<LivingEntity, Applied> entry : List.copyOf(applied.entrySet())) {
            LivingEntity entity = entry.getKey();
            Applied now = entry.getValue();
            // Dead entries are skipped here and dropped at the next resolve.
            if (!entity.isAlive()) {
                continue;
            }
            // Mobs under haste or delay have the timers of their running attack goals adjusted.
            if (entity instanceof Mob mob
                    && (now.get(HeavenSettings.Effect.HASTE) > 0F || now.get(HeavenSettings.Effect.DELAY) > 0F)) {
                tempo(mob, now);
            }
            if (second) {
                pulse(entity, now);
            }
        }
    }

    /** GameTest: run one pulse for the entity now. */
    public static void pulseForTest(LivingEntity entity) {
        Applied now = applied.get(entity);
        if (now != null) {
            pulse(entity, now);
        }
    }

    /** The once-a-second work for one contained entity — regeneration, then damage over time. */
    private static void pulse(LivingEntity entity, Applied now) {
        regen(entity, now);
        HeavenManifest.Session hurter = now.by[HeavenSettings.Effect.DOT.ordinal()];
        // Damage over time stops as soon as its session is no longer alive.
        if (hurter != null && hurter.alive()) {
            float amount = now.get(HeavenSettings.Effect.DOT);
            // The session is credited only when the hit actually landed.
            if (pulseDamage(entity, () -> SkillCombat.attackContact(hurter.player(), entity, HeavenManifest.ID, amount))) {
                hurter.useful = true;
            }
        }
    }

    /** Harm-immune entities refuse regeneration, except dark bodies. */
    private static boolean regenRefused(LivingEntity entity) {
        return HeavenManifest.harmImmune.test(entity) && !DarkBody.isBody(entity);
    }

    // ---- body regeneration (CP) ----------------------------------------------------------------

    /** The dark body CP share for a proficiency, clamped to 0..1: 10% at zero, 30% at full. */
    public static float bodyCpShare(float proficiency) {
        // Proficiency 0.5 gives a 20% share; values outside 0..1 clamp to 10% or 30%.
        return ArcGen.lerp(BODY_CP_SHARE_AT_ZERO, BODY_CP_SHARE_AT_FULL,
                Math.max(0F, Math.min(1F, proficiency)));
    }

    /**
     * Dark body regeneration: the strongest live regeneration session grants a CP regeneration share,
     * and is credited when the body's CP is below its usable maximum. Read-only data is skipped.
     */
    private static void bodyRegen(LivingEntity entity, Applied now) {
        PlayerAbilityData data = AbilityCapabilities.of(entity).orElse(null);
        if (data == null || data.isReadOnly()) {
            return;
        }
        HeavenManifest.Session best = null;
        for (HeavenManifest.Session session : now.regen) {
            // Highest proficiency wins; ties keep the earliest offer.
            if (session.alive() && (best == null || session.proficiency() > best.proficiency())) {
                best = session;
            }
        }
        if (best == null) {
            return;
        }
        // The grant is given even at full CP; only the credit depends on room to fill.
        data.giveHeavenCpRegen(bodyCpShare(best.proficiency()), BODY_CP_TICKS);
        // Usable maximum is max CP minus body damage.
        if (data.getCp() < data.getMaxCp() - data.getBodyDamage()) {
            best.useful = true;
        }
    }

    /**
     * Health regeneration for one pulse: never past full, strongest session first. The first live
     * session that can pay for the heal (twice the amount) heals and pays for what actually mended;
     * a beetle's own automatic repair rate is subtracted.
     */
    private static void regen(LivingEntity entity, Applied now) {
        if (now.regen.isEmpty()) {
            return;
        }
        if (DarkBody.isBody(entity)) {
            bodyRegen(entity, now);
            return;
        }
        if (entity.getHealth() >= entity.getMaxHealth()) {
            return;
        }
        ArrayList<HeavenManifest.Session> order = new ArrayList<>(now.regen);
        // Strongest regeneration first, by each session's own proficiency.
        order.sort((a, b) -> Float.compare(HeavenSettings.Effect.REGEN.value(b.proficiency()),
                HeavenSettings.Effect.REGEN.value(a.proficiency())));
        for (HeavenManifest.Session session : order) {
            if (!session.alive()) {
                continue;
            }
            // A beetle repairing itself at 1 per second under regeneration 4 is healed 3 by this
            // pulse.
            float rate = HeavenSettings.Effect.REGEN.value(session.proficiency()) - beetleRepairRate(entity);
            float room = Math.min(rate, entity.getMaxHealth() - entity.getHealth());
            // Later sessions are weaker and face the same repair rate, so none of them could heal
            // either.
            if (room <= 0F) {
                return;
            }
            // A session that cannot afford the heal passes to the next, weaker one.
            if (!session.canPay(room * 2F)) {
                continue;
            }
            // Pay for what actually mended, not the requested amount.
            float before = entity.getHealth();
            entity.heal(room);
            float healed = entity.getHealth() - before;
            if (healed > 0F) {
                // Room 3 that mends only 1.5 charges 3, not 6.
                session.tryPay(healed * 2F);
                session.useful = true;
            }
            // At most one session heals per pulse.
            return;
        }
    }

    /**
     * A beetle's automatic repair rate per second: non-zero only when its owner is online, has repair
     * set to automatic and can use abilities.
     */
    private static float beetleRepairRate(LivingEntity entity) {
        if (!(entity instanceof DarkMatterBeetle beetle) || beetle.ownerId() == null
                || entity.level().getServer() == null) {
            return 0F;
        }
        ServerPlayer owner = entity.level().getServer().getPlayerList().getPlayer(beetle.ownerId());
        PlayerAbilityData data = owner == null ? null : AbilityCapabilities.of(owner).orElse(null);
        if (data == null || data.getBeetleRepair() != DarkMatterBeetles.Repair.AUTO || !data.canUseAbility()) {
            return 0F;
        }
        return DarkMatterBeetles.repairPerSecond(data.getProficiency(DarkMatter.BEETLE));
    }

    /**
     * Apply a damage pulse with no invulnerability window, restoring the target's invulnerability
     * time, motion, sync flag and hurt-marked flag afterwards so the pulse leaves no knockback.
     */
    static boolean pulseDamage(LivingEntity entity, BooleanSupplier hurt) {
        Vec3 motion = entity.getDeltaMovement();
        boolean impulse = entity.needsSync;
        boolean marked = entity.hurtMarked;
        int wait = entity.invulnerableTime;
        // Zeroed so the pulse lands even inside another hit's invulnerability window.
        entity.invulnerableTime = 0;
        boolean done = hurt.getAsBoolean();
        entity.invulnerableTime = wait;
        // Motion and both flags are put back so the pulse leaves no knockback or velocity sync.
        entity.setDeltaMovement(motion);
        entity.needsSync = impulse;
        entity.hurtMarked = marked;
        return done;
    }

    // ---- mob attack tempo ----------------------------------------------------------------------

    /**
     * The attack timers of the vanilla melee, ranged and bow goals, reached by reflection; null when a
     * field cannot be found.
     */
    private static final class Goals {
        @Nullable
        static final Field MELEE = find(MeleeAttackGoal.class, "ticksUntilNextAttack");
        @Nullable
        static final Field RANGED = find(RangedAttackGoal.class, "attackTime");
        @Nullable
        static final Field BOW = find(RangedBowAttackGoal.class, "attackTime");

        @Nullable
        private static Field find(Class<?> type, String name) {
            try {
                return ObfuscationReflectionHelper.findField(type, name);
            } catch (RuntimeException ignored) {
                // A missing field only disables the tempo adjustment for that goal.
                return null;
            }
        }
    }

    /**
     * Step a mob's running attack goal timers by the haste/delay factor: the per-tick difference
     * {@code 1 / factor - 1} accumulates, and whole ticks are spent on the timers while the fraction
     * carries over.
     */
    private static void tempo(Mob mob, Applied now) {
        float factor = (1F - now.get(HeavenSettings.Effect.HASTE)) * (1F + now.get(HeavenSettings.Effect.DELAY));
        // Factor 0.75 adds 0.33 a tick, spending one whole tick every third tick; delay gives a
        // negative carry and the truncation below works the same way toward zero.
        now.tempoCarry += 1F / factor - 1F;
        int whole = (int) now.tempoCarry;
        if (whole == 0) {
            return;
        }
        now.tempoCarry -= whole;
        mob.goalSelector.getAvailableGoals().stream().filter(WrappedGoal::isRunning).forEach(wrapped -> {
            Goal goal = wrapped.getGoal();
            if (goal instanceof MeleeAttackGoal) {
                // Melee timers stop at 0, ranged and bow timers at 1.
                adjust(Goals.MELEE, goal, whole, 0);
            } else if (goal instanceof RangedAttackGoal) {
                adjust(Goals.RANGED, goal, whole, 1);
            } else if (goal instanceof RangedBowAttackGoal) {
                adjust(Goals.BOW, goal, whole, 1);
            }
        });
    }

    /**
     * Move a timer above its floor by {@code whole} ticks, never below the floor; timers at or below
     * the floor are left alone.
     */
    private static void adjust(@Nullable Field field, Object goal, int whole, int floor) {
        if (field == null) {
            return;
        }
        try {
            int wait = field.getInt(goal);
            if (wait > floor) {
                // A negative whole lengthens the timer; one already at its floor is never
                // restarted.
                field.setInt(goal, Math.max(floor, wait - whole));
            }
        } catch (IllegalAccessException | IllegalArgumentException ignored) {
            // A reflection failure must never break the tick.
        }
    }
}
