/*
 * Applies skill damage through the normal entity hurt path, letting pierce sources skip absorption
 * and, for tiers that override mod guards, undo what other listeners did to the hit. hurt() pushes
 * a Hit onto a static stack for the length of the dispatch. Lowest-priority listeners, registered
 * by add(), find that Hit by victim and source and re-assert its cancellation state, floor its
 * amounts, lift shields and clear invulnerability added by listeners. For untracked hits,
 * attack(), hurtStage() and damageStage() wrap a body and record a Decision per event. The
 * matching last listeners then reapply that Decision, so later listeners cannot undo a
 * cancellation or a reduction.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.event.AcademyLivingAttackEvent;
import io.github.belleto.reacademycraft.event.AcademyLivingDamageEvent;
import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;

import java.util.ArrayDeque;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.entity.PartEntity;
import net.neoforged.neoforge.event.entity.EntityInvulnerabilityCheckEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingShieldBlockEvent;

public final class PierceHits {

    /**
     * Per-dispatch record of one tracked pierce. NaN amounts mean that stage has not been seen
     * yet, and -1 ticks mean nothing was captured.
     */
    private static final class Hit {
        final LivingEntity victim;
        final DamageSource source;
        final float requested;
        final SkillDamageSource.PierceTier tier;
        /**
         * Amount seen by attackLast. It seeds hurtBase() and the incoming-damage floor.
         */
        float attack = Float.NaN;
        /**
         * Set when a wrapped body itself cancels the hit. From then on every last listener keeps
         * the event canceled, and later bodies are skipped.
         */
        boolean reCanceled;
        float hurt = Float.NaN;
        float damage = Float.NaN;
        /**
         * Victim's invulnerableTime captured at hurtLast. damageLast raises it back if something
         * lowered it between stages.
         */
        int invulnerable = -1;
        @Nullable
        DamageContainer container;
        /**
         * Post-attack invulnerability ticks read from the container at hurtLast. restoreTicks only
         * ever raises the container back to this value.
         */
        int containerTicks = -1;

        Hit(LivingEntity victim, DamageSource source, float requested, SkillDamageSource.PierceTier tier) {
            this.victim = victim;
            this.source = source;
            this.requested = requested;
            this.tier = tier;
        }

        /**
         * Fixes the starting hurt amount on first use: the attack amount if that stage ran, else
         * the requested amount. For example, requested 8 and attack 10 give 10. After that it
         * returns whatever hurt holds, including values written by stage bodies.
         */
        float hurtBase() {
            if (Float.isNaN(hurt)) {
                hurt = Float.isNaN(attack) ? requested : attack;
            }
            return hurt;
        }
    }

    /**
     * Hits currently inside hurt(), innermost first, because push adds at the head. Nested hurt()
     * calls stack up. Entries are removed by object rather than by popping, so an early exit
     * cannot remove another hit's entry.
     */
    private static final ArrayDeque<Hit> STACK =
            new ArrayDeque<>();

    /**
     * What a wrapped body did to an untracked event: canceled it, lowered its amount (defended),
     * and the amount it left (last).
     */
    private static final class Decision {
        boolean canceled;
        boolean defended;
        float last = Float.NaN;
    }

    /**
     * Keyed by the event object with weak keys, so an entry whose event never reaches a last
     * listener does not outlive the event.
     */
    private static final Map<Event, Decision> DECISIONS =
            new WeakHashMap<>();

    private static Decision decision(Event event) {
        return DECISIONS.computeIfAbsent(event, e -> new Decision());
    }

    /**
     * Per victim, and per source compared by identity, the hurt amount left after a defended
     * untracked hurt. damageLast uses it as a cap and removes it. attackLast clears it at the
     * start of a new attack.
     */
    private static final Map<LivingEntity, Map<DamageSource, Float>> CARRY =
            new WeakHashMap<>();

    /**
     * Kept as constants so that moveLastForTest can unregister the exact instances that add()
     * registered.
     */
    private static final Consumer<AcademyLivingAttackEvent> ATTACK_LAST = PierceHits::attackLast;
    private static final Consumer<AcademyLivingHurtEvent> HURT_LAST = PierceHits::hurtLast;
    private static final Consumer<AcademyLivingDamageEvent> DAMAGE_LAST = PierceHits::damageLast;
    private static final Consumer<LivingIncomingDamageEvent> INCOMING_LAST = PierceHits::incomingLast;
    private static final Consumer<LivingShieldBlockEvent> SHIELD_LAST = PierceHits::shieldLast;
    private static final Consumer<LivingDamageEvent.Pre> DAMAGE_PRE_LAST = PierceHits::damagePreLast;
    private static final Consumer<EntityInvulnerabilityCheckEvent> INVULNERABLE_LAST = PierceHits::invulnerableLast;

    private static boolean registered;

    private PierceHits() {}

    /**
     * Registers at most once. The flag is guarded by the class lock.
     */
    static synchronized void register() {
        if (registered) {
            return;
        }
        registered = true;
        add();
    }

    /**
     * Unregisters and re-adds the listeners so they are registered after any listener added since.
     * The registered flag is set so that a later register() does not add them a second time.
     */
    static synchronized void moveLastForTest() {
        NeoForge.EVENT_BUS.unregister(ATTACK_LAST);
        NeoForge.EVENT_BUS.unregister(HURT_LAST);
        NeoForge.EVENT_BUS.unregister(DAMAGE_LAST);
        NeoForge.EVENT_BUS.unregister(INCOMING_LAST);
        NeoForge.EVENT_BUS.unregister(SHIELD_LAST);
        NeoForge.EVENT_BUS.unregister(DAMAGE_PRE_LAST);
        NeoForge.EVENT_BUS.unregister(INVULNERABLE_LAST);
        add();
        registered = true;
    }

    /**
     * The true flag asks for canceled events, which the last listeners need in order to uncancel
     * tracked hits. The invulnerability check is registered without it.
     */
    private static void add() {
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, AcademyLivingAttackEvent.class, ATTACK_LAST);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, AcademyLivingHurtEvent.class, HURT_LAST);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, AcademyLivingDamageEvent.class, DAMAGE_LAST);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingIncomingDamageEvent.class, INCOMING_LAST);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingShieldBlockEvent.class, SHIELD_LAST);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, true, LivingDamageEvent.Pre.class, DAMAGE_PRE_LAST);
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, EntityInvulnerabilityCheckEvent.class, INVULNERABLE_LAST);
    }

    /** Hurts the target; pierce sources bypass absorption and are tracked while dispatched. */
    public static boolean hurt(Entity target, DamageSource source, float amount) {
        // Client-side targets are never hurt.
        if (!(target.level() instanceof ServerLevel level)) {
            return false;
        }
        @Nullable LivingEntity victim = victimOf(target);
        // Non-living targets and non-pierce sources take the plain hurt path with no tracking and
        // no absorption bypass.
        if (victim == null || !SkillDamageSource.isPierce(source)) {
            return target.hurtServer(level, source, amount);
        }
        if (!(victim.level() instanceof ServerLevel victimLevel)) {
            return false;
        }
        // Players with the invulnerable ability are never hurt by a pierce, whatever its tier.
        if (victim instanceof Player p && p.getAbilities().invulnerable) {
            return false;
        }
        float absorption = victim.getAbsorptionAmount();
        SkillDamageSource.PierceTier tier = SkillDamageSource.pierceTier(source);
        // Only tiers that override mod guards are tracked. Other pierce tiers still bypass
        // absorption but leave listener decisions alone.
        @Nullable Hit hit = tier.overridesModGuards()
                ? new Hit(victim, source, amount, tier) : null;
        if (hit != null) {
            STACK.push(hit);
        }
        try {
            // A part is checked on its own first, because the check below runs on the living
            // parent.
            if (target != victim && partInvulnerable(target, source)) {
                return false;
            }
            // The hit is already pushed here, so invulnerableLast can clear invulnerability that
            // listeners add during this check.
            if (victim.isInvulnerableTo(victimLevel, source)) {
                return false;
            }
            // Absorption is set to zero so the whole amount reaches health. The finally block puts
            // it back.
            if (absorption > 0.0F) {
                victim.setAbsorptionAmount(0.0F);
            }
            return target.hurtServer(level, source, amount);
        } finally {
            // Removal runs in finally, so an exception thrown during dispatch cannot leave the
            // victim tracked.
            if (hit != null) {
                STACK.remove(hit);
            }
            // Absorption comes back only for survivors. A victim with 4 absorption that dies from
            // the hit stays at 0.
            if (absorption > 0.0F && victim.isAlive()) {
                victim.setAbsorptionAmount(absorption);
            }
        }
    }

    /**
     * Rebuilds the base invulnerability test for the part: removed, generally invulnerable,
     * fire-immune or fall-immune. It then passes that result as the original value to the NeoForge
     * hook, which can change it.
     */
    private static boolean partInvulnerable(Entity target, DamageSource source) {
        boolean vanilla = target.isRemoved()
                || (target.isInvulnerable()
                    && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)
                    && !source.isCreativePlayer())
                || (source.is(DamageTypeTags.IS_FIRE) && target.fireImmune())
                || (source.is(DamageTypeTags.IS_FALL) && target.is(EntityTypeTags.FALL_DAMAGE_IMMUNE));
        return CommonHooks.isEntityInvulnerableTo(target, source, vanilla);
    }

    @Nullable
    private static LivingEntity victimOf(Entity target) {
        if (target instanceof LivingEntity living) {
            return living;
        }
        // A part entity maps to its parent, but only when the parent is living. Otherwise the
        // target has no victim.
        return target instanceof PartEntity<?> part
                && part.getParent() instanceof LivingEntity parent ? parent : null;
    }

    /** True while this source is being dispatched as a tracked pierce on this victim. */
    public static boolean tracking(LivingEntity victim, DamageSource source) {
        return find(victim, source) != null;
    }

    /**
     * Linear search comparing victim and source by identity. It starts from the most recently
     * pushed hit, so the innermost nested dispatch wins.
     */
    @Nullable
    private static Hit find(LivingEntity victim, DamageSource source) {
        if (STACK.isEmpty()) {
            return null;
        }
        for (Hit hit : STACK) {
            if (hit.victim == victim && hit.source == source) {
                return hit;
            }
        }
        return null;
    }

    /** Runs the body; on a tracked hit only the body's own cancellation is recorded. */
    public static void attack(AcademyLivingAttackEvent event, Consumer<AcademyLivingAttackEvent> body) {
        // Untracked: an already-canceled event is left alone, and a cancellation by the body is
        // recorded so attackLast can re-cancel it later.
        @Nullable Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            if (event.isCanceled()) {
                return;
            }
            body.accept(event);
            if (event.isCanceled()) {
                decision(event).canceled = true;
            }
            return;
        }
        // After a body has canceled this hit, later bodies are not run.
        if (hit.reCanceled) {
            return;
        }
        // Hides cancellation by other listeners from the body, then restores it unless the body
        // canceled. attackLast then sets the final state from reCanceled.
        boolean other = event.isCanceled();
        event.setCanceled(false);
        body.accept(event);
        if (event.isCanceled()) {
            hit.reCanceled = true;
        } else if (other) {
            event.setCanceled(true);
        }
    }

    /** Runs the body on the tracked hurt amount, then scales the event's amount by the body's ratio. */
    public static void hurtStage(AcademyLivingHurtEvent event, Consumer<AcademyLivingHurtEvent> body) {
        @Nullable Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            untracked(event, event::getAmount, body);
            return;
        }
        if (hit.reCanceled) {
            return;
        }
        boolean other = event.isCanceled();
        float otherAmount = event.getAmount();
        // The body always sees the tracked amount rather than what other listeners left on the
        // event.
        float before = hit.hurtBase();
        event.setCanceled(false);
        event.setAmount(before);
        body.accept(event);
        if (event.isCanceled()) {
            hit.reCanceled = true;
            return;
        }
        hit.hurt = event.getAmount();
        // Carries the body's change over to the other listeners' amount as a ratio. With before
        // 10, otherAmount 6 and the body lowering to 5, hit.hurt becomes 5 and the event gets 6 ×
        // 0.5 = 3. With before 0 the event simply gets the body's value.
        event.setAmount(before > 0.0F ? otherAmount * (hit.hurt / before) : hit.hurt);
        if (other) {
            event.setCanceled(true);
        }
    }

    /** Runs the body on the tracked damage amount, starting from the hurt-stage value. */
    public static void damageStage(AcademyLivingDamageEvent event, Consumer<AcademyLivingDamageEvent> body) {
        @Nullable Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            untracked(event, event::getAmount, body);
            return;
        }
        if (hit.reCanceled) {
            return;
        }
        boolean other = event.isCanceled();
        float otherAmount = event.getAmount();
        if (Float.isNaN(hit.damage)) {
            // Starts from the hurt-stage result, so reductions made at hurt carry into damage.
            hit.damage = Float.isNaN(hit.hurt) ? hit.hurtBase() : hit.hurt;
        }
        float before = hit.damage;
        event.setCanceled(false);
        event.setAmount(before);
        body.accept(event);
        if (event.isCanceled()) {
            hit.reCanceled = true;
            return;
        }
        hit.damage = event.getAmount();
        // Uses the same ratio transfer as hurtStage, but on the damage amount.
        event.setAmount(before > 0.0F ? otherAmount * (hit.damage / before) : hit.damage);
        if (other) {
            event.setCanceled(true);
        }
    }

    /** Untracked hits: records the body's cancellation or reduction for this event. */
    private static <E extends Event & ICancellableEvent> void untracked(
            E event, Supplier<Float> amount, Consumer<E> body) {
        // Only the body's own cancellation or reduction is recorded. An event that is already
        // canceled is left alone.
        if (event.isCanceled()) {
            return;
        }
        float before = amount.get();
        body.accept(event);
        if (event.isCanceled()) {
            decision(event).canceled = true;
            return;
        }
        float after = amount.get();
        // A Decision is created only when the amount drops. An existing one still tracks later
        // bodies: 10→6 makes last 6 with defended set, and a later body raising 6→8 sets last to 8
        // while defended stays set.
        @Nullable Decision decision = after < before
                ? decision(event) : DECISIONS.get(event);
        if (decision == null) {
            return;
        }
        if (after < before) {
            decision.defended = true;
        }
        decision.last = after;
    }

    private static void attackLast(AcademyLivingAttackEvent event) {
        @Nullable Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            // A new attack for this victim and source drops any cap still carried from an earlier
            // hurt.
            @Nullable Map<DamageSource, Float> carried = CARRY.get(event.getEntity());
            if (carried != null && carried.remove(event.getSource()) != null && carried.isEmpty()) {
                CARRY.remove(event.getEntity());
            }
            @Nullable Decision cancel = DECISIONS.remove(event);
            if (cancel != null && cancel.canceled) {
                event.setCanceled(true);
            }
            return;
        }
        hit.attack = event.getAmount();
        // Forces the final state to the tracked decision, uncanceling whatever other listeners
        // canceled.
        event.setCanceled(hit.reCanceled);
    }

    private static void hurtLast(AcademyLivingHurtEvent event) {
        @Nullable Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            @Nullable Decision decision = reapply(event, event.getAmount(), event::setAmount);
            // A defended, uncanceled hurt carries its final amount forward so damageLast can keep
            // damage from rising above it.
            if (decision != null && decision.defended && !event.isCanceled()) {
                CARRY.computeIfAbsent(event.getEntity(), e -> new IdentityHashMap<>())
                        .put(event.getSource(), event.getAmount());
            }
            return;
        }
        if (hit.reCanceled) {
            event.setCanceled(true);
            return;
        }
        event.setCanceled(false);
        float re = hit.hurtBase();
        // Floor the amount at the tracked hurt value.
        if (!(event.getAmount() >= re)) {
            event.setAmount(re);
        }
        hit.hurt = event.getAmount();
        // Captured after every hurt listener has run, for damageLast and restoreTicks.
        hit.invulnerable = event.getEntity().invulnerableTime;
        if (hit.container != null) {
            hit.containerTicks = hit.container.getPostAttackInvulnerabilityTicks();
        }
    }

    private static void damageLast(AcademyLivingDamageEvent event) {
        @Nullable Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            @Nullable Map<DamageSource, Float> carried = CARRY.get(event.getEntity());
            @Nullable Float cap = carried == null ? null : carried.remove(event.getSource());
            if (carried != null && carried.isEmpty()) {
                CARRY.remove(event.getEntity());
            }
            // The negated comparison also replaces a NaN amount with the cap.
            if (cap != null && !(event.getAmount() <= cap)) {
                event.setAmount(cap);
            }
            reapply(event, event.getAmount(), event::setAmount);
            return;
        }
        if (hit.reCanceled) {
            event.setCanceled(true);
            return;
        }
        event.setCanceled(false);
        float re = Float.isNaN(hit.damage)
                ? (Float.isNaN(hit.hurt) ? hit.hurtBase() : hit.hurt) : hit.damage;
        // Floors at the damage-stage value, falling back to the hurt value. A NaN amount is also
        // replaced.
        if (!(event.getAmount() >= re)) {
            event.setAmount(re);
        }
        LivingEntity victim = event.getEntity();
        // Raises invulnerableTime back if a listener lowered it between the hurt and damage
        // stages. It is never lowered here.
        if (hit.invulnerable > victim.invulnerableTime) {
            victim.invulnerableTime = hit.invulnerable;
        }
        restoreTicks(hit);
    }

    @Nullable
    private static <E extends Event & ICancellableEvent> Decision reapply(
            E event, float amount, Consumer<Float> set) {
        // Removing the Decision makes it apply once per event. Cancellation takes precedence over
        // the amount cap.
        @Nullable Decision decision = DECISIONS.remove(event);
        if (decision == null) {
            return null;
        }
        if (decision.canceled) {
            event.setCanceled(true);
            return decision;
        }
        // Caps the amount at the body's last value, and only raises the amount when it is NaN.
        if (decision.defended && !(amount <= decision.last)) {
            set.accept(decision.last);
        }
        return decision;
    }

    /**
     * Minimum post-attack invulnerability, in ticks, that a tracked hit leaves on its victim.
     */
    private static final int INVULNERABLE_TICKS = 20;

    private static void incomingLast(LivingIncomingDamageEvent event) {
        Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null) {
            return;
        }
        if (hit.reCanceled) {
            event.setCanceled(true);
            return;
        }
        event.setCanceled(false);
        // Floors the incoming amount at the attack-stage amount, or at the requested amount if
        // that stage did not run.
        float base = Float.isNaN(hit.attack) ? hit.requested : hit.attack;
        if (!(event.getAmount() >= base)) {
            event.setAmount(base);
        }
        DamageContainer container = event.getContainer();
        if (container.getPostAttackInvulnerabilityTicks() < INVULNERABLE_TICKS) {
            container.setPostAttackInvulnerabilityTicks(INVULNERABLE_TICKS);
        }
        // Kept so the later stages can restore ticks that listeners lowered on this container.
        hit.container = container;
    }

    private static void shieldLast(LivingShieldBlockEvent event) {
        Hit hit = find(event.getEntity(), event.getDamageSource());
        // Acts only on tracked, uncanceled hits that are currently blocked.
        if (hit == null || hit.reCanceled || !event.getBlocked()) {
            return;
        }
        // Unblock when the block was not vanilla's own or the source bypasses shields.
        if (!event.getOriginalBlock()
                || event.getDamageSource().is(DamageTypeTags.BYPASSES_SHIELD)) {
            event.setBlocked(false);
            event.setBlockedDamage(0.0F);
        }
    }

    private static void invulnerableLast(EntityInvulnerabilityCheckEvent event) {
        // Invulnerability that was already present before listeners ran is kept.
        if (!event.isInvulnerable() || event.getOriginalInvulnerability()) {
            return;
        }
        // The event entity may be a part, so it is mapped to its living parent before the stack
        // lookup.
        LivingEntity victim = victimOf(event.getEntity());
        if (victim == null) {
            return;
        }
        Hit hit = find(victim, event.getSource());
        if (hit == null || hit.reCanceled) {
            return;
        }
        // Only invulnerability added by listeners is overridden.
        event.setInvulnerable(false);
    }

    private static void damagePreLast(LivingDamageEvent.Pre event) {
        Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null || hit.reCanceled) {
            return;
        }
        // Floors new damage at the hurt-stage value, not the damage-stage value.
        float re = Float.isNaN(hit.hurt) ? hit.hurtBase() : hit.hurt;
        if (!(event.getNewDamage() >= re)) {
            event.setNewDamage(re);
        }
        restoreTicks(hit);
    }

    /**
     * Only raises the container's ticks back to the captured value. It does nothing if no
     * container or tick count was captured.
     */
    private static void restoreTicks(Hit hit) {
        if (hit.container == null || hit.containerTicks < 0) {
            return;
        }
        if (hit.container.getPostAttackInvulnerabilityTicks() < hit.containerTicks) {
            hit.container.setPostAttackInvulnerabilityTicks(hit.containerTicks);
        }
    }

    /** Number of retained decisions. */
    public static int decisionsForTest() {
        // Counts Decisions that no last listener has consumed yet.
        return DECISIONS.size();
    }

    /**
     * Acts only on a canceled death whose hit is still being dispatched, with a tier that
     * overrides death cancellation. It uncancels the death and sets health to 0.
     */
    static void death(LivingDeathEvent event) {
        if (!event.isCanceled()) {
            return;
        }
        Hit hit = find(event.getEntity(), event.getSource());
        if (hit == null || !hit.tier.overridesModDeathCancel()) {
            return;
        }
        event.setCanceled(false);
        event.getEntity().setHealth(0.0F);
    }
}
