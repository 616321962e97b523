package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.event.AcademyLivingDamageEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.SkillModeState;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.arrow.AbstractArrow;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Dark matter guard: a toggled or passive skill that absorbs part of covered incoming damage in
 * exchange for CP and gains proficiency from absorbed hits.
 */
@EventBusSubscriber(modid = "academy")
public final class DarkDefense {
    /** Proficiency gained per absorbed hit. */
    public static final float GAIN_PER_HIT = 0.001f;
    /** Proficiency gained per absorbed damage point. */
    public static final float GAIN_PER_HP = 0.0002f;
    /** Cap on proficiency gained per second of game time. */
    public static final float GAIN_PER_SECOND = 0.005f;

    /** Running state of an active guard. */
    private static final class Holder {
        /**
         * Ticks the guard has stayed up, counted only while its conditions hold.
         */
        int age;
        /** game time / 20 of the current proficiency bucket. */
        long second = -1L;
        /** Proficiency gained in the current second. */
        float earned;
        boolean passive;
        PlayerAbilityData.Upkeep upkeep;
    }

    /**
     * Keyed by skill, then by player. Only the guard is registered, so get() for any other skill
     * gives null.
     */
    private static final Map<Identifier, Map<UUID, Holder>> ACTIVE = new HashMap<>();
    static {
        ACTIVE.put(DarkMatter.GUARD, new HashMap<>());
    }
    /** Arrow counts to restore after a guarded arrow hit. */
    private static final Map<UUID, Integer> GUARDED_ARROWS = new HashMap<>();

    private DarkDefense() {
    }

    private static PlayerAbilityData data(ServerPlayer p) {
        return AbilityCapabilities.of(p).orElse(null);
    }

    /** Fraction of damage absorbed at the given proficiency. */
    public static float guardRate(float p) {
        // The curve is continuous at 0.5: proficiency 0 gives 0.4, 0.5 gives 0.7 and 1.0 gives
        // 1.0.
        return p <= 0.5f ? 0.4f + 0.6f * p : 0.7f + 0.6f * (p - 0.5f);
    }

    public static boolean active(ServerPlayer player, Identifier skill) {
        Map<UUID, Holder> map = ACTIVE.get(skill);
        return map != null && map.containsKey(player.getUUID());
    }

    public static int ageOn(ServerPlayer player, Identifier skill) {
        Holder h = ACTIVE.get(skill).get(player.getUUID());
        return h == null ? -1 : h.age;
    }

    public static boolean passive(ServerPlayer player) {
        Holder h = ACTIVE.get(DarkMatter.GUARD).get(player.getUUID());
        return h != null && h.passive;
    }

    /**
     * Starts the guard as a passive skill. Returns "" on success or when already running,
     * otherwise the translation key of the failure reason.
     */
    public static String startPassive(ServerPlayer player, PlayerAbilityData d) {
        // An existing guard counts as success before any condition is checked.
        if (ACTIVE.get(DarkMatter.GUARD).containsKey(player.getUUID())) return "";
        if (!player.isAlive() || d.isReadOnly()
                || !DarkMatter.CATEGORY.equals(d.getAbility())
                || !d.hasLearned(DarkMatter.GUARD) || !d.isPassiveSkill(DarkMatter.GUARD)) {
            return "academy.cast.unlearned";
        }
        if (!d.isActive()) return "academy.cast.inactive";
        // Passive start checks lockBlocks for the guard, while toggle checks the general overload
        // lock.
        if (d.lockBlocks(DarkMatter.GUARD)) return "academy.cast.overload";
        Holder h = new Holder();
        h.passive = true;
        h.upkeep = DefenseCost.startUpkeep(d, DarkMatter.GUARD, () -> player.getAbilities().instabuild);
        // A failed upkeep start registers nothing and sends no state.
        if (h.upkeep == null) return "academy.cast.unlearned";
        ACTIVE.get(DarkMatter.GUARD).put(player.getUUID(), h);
        SkillModeState.send(player, DarkMatter.GUARD, true);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /**
     * Toggles the guard from a skill slot. Returns "" on success, otherwise the translation key
     * of the failure reason.
     */
    public static String toggle(ServerPlayer player, PlayerAbilityData d, int slot, Identifier skill) {
        if (!DarkMatter.GUARD.equals(skill)) return "academy.cast.unlearned";
        // A running guard can always be switched off, whatever the slot or the player's state.
        if (ACTIVE.get(skill).containsKey(player.getUUID())) {
            stop(player, skill);
            return "";
        }
        // The slot must be 0 to 3 and hold this skill in the current preset.
        if (slot < 0 || slot >= 4 || !skill.equals(d.getSlot(d.getCurrentPreset(), slot))
                || !player.isAlive() || d.isReadOnly() || !DarkMatter.CATEGORY.equals(d.getAbility())
                || !d.hasLearned(skill)) {
            return "academy.cast.unlearned";
        }
        if (!d.isActive()) return "academy.cast.inactive";
        if (d.isOverloadLocked()) return "academy.cast.overload";
        Holder h = new Holder();
        h.upkeep = DefenseCost.startUpkeep(d, skill, () -> player.getAbilities().instabuild);
        if (h.upkeep == null) return "academy.cast.unlearned";
        ACTIVE.get(skill).put(player.getUUID(), h);
        SkillModeState.send(player, skill, true);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void stop(ServerPlayer player, Identifier skill) {
        Map<UUID, Holder> map = ACTIVE.get(skill);
        Holder h = map == null ? null : map.remove(player.getUUID());
        if (h == null) return;
        PlayerAbilityData d = data(player);
        if (d != null) d.endUpkeep(h.upkeep);
        SkillModeState.send(player, skill, false);
    }

    private static void stopGuard(ServerPlayer player) {
        stop(player, DarkMatter.GUARD);
    }

    /**
     * Damage the guard can absorb: falls, wall impacts, explosions, projectiles and anything with
     * a source entity. Invulnerability-bypassing and magic or wither damage are excluded.
     */
    public static boolean covers(DamageSource source) {
        // Invulnerability-bypassing damage is excluded first, so no later rule can cover it.
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)
                || source.is(DamageTypes.WITHER)) {
            return false;
        }
        return source.is(DamageTypeTags.IS_FALL) || source.is(DamageTypes.FLY_INTO_WALL)
                || source.is(DamageTypeTags.IS_EXPLOSION) || source.is(DamageTypeTags.IS_PROJECTILE)
                || source.getEntity() != null || source.getDirectEntity() != null;
    }

    /** Absorbs a share of the damage if it can be paid for and grants proficiency; returns the remaining amount. */
    private static float cut(ServerPlayer player, PlayerAbilityData d, Identifier skill, float rate, float amount) {
        // The cut is capped at the full amount when the rate exceeds 1; a NaN cut fails the next
        // check and leaves the damage whole.
        float cut = Math.min(amount, amount * rate);
        if (!(cut > 0)) return amount;
        boolean creative = player.getAbilities().instabuild;
        if (!DefenseCost.pay(d, skill, DefenseCost.Kind.GUARD, d.getProficiency(skill),
                DefenseCost.priced(player, cut), creative)) {
            return amount;
        }
        // proficiency gain is capped per second of game time
        Holder h = ACTIVE.get(skill).computeIfAbsent(player.getUUID(), k -> new Holder());
        long second = player.level().getGameTime() / 20L;
        if (h.second != second) {
            h.second = second;
            h.earned = 0f;
        }
        // A cut of 10 earns 0.001 + 10 × 0.0002 = 0.003. A second such hit in the same second
        // earns only 0.002, and a third earns nothing.
        float gain = Math.min(GAIN_PER_HIT + cut * GAIN_PER_HP, GAIN_PER_SECOND - h.earned);
        if (gain > 0) {
            h.earned += gain;
            d.addProficiency(skill, gain);
        }
        return amount - cut;
    }

    /**
     * Applies the guard to incoming damage of a dark matter user and returns the remaining amount.
     * A successful guard interrupts other running skills and plays the guard action.
     */
    public static float absorb(ServerPlayer player, DamageSource source, float amount) {
        PlayerAbilityData d = data(player);
        if (d == null || d.isReadOnly() || !covers(source) || amount <= 0
                || d.isInterfering() || !DarkMatter.CATEGORY.equals(d.getAbility())) {
            return amount;
        }
        float incoming = amount;
        Holder g = ACTIVE.get(DarkMatter.GUARD).get(player.getUUID());
        if (g != null && d.upkeepHeld(g.upkeep) && d.hasLearned(DarkMatter.GUARD)) {
            float before = amount;
            amount = cut(player, d, DarkMatter.GUARD, guardRate(d.getProficiency(DarkMatter.GUARD)), amount);
            // Other skills stop only if the guard was paid for and reduced the damage.
            if (amount < before) {
                DarkMatterRay.stop(player);
                WhiteWingStab.stop(player);
                DarkMatterAirCannon.stop(player);
                WhiteWingFlight.guarded(player);
                DarkWingAction.send(player, 4, direction(player, source), 0f);
            }
        }
        // a guarded non-piercing arrow should not stick: remember the count to restore it next tick
        if (amount < incoming && source.getDirectEntity() instanceof AbstractArrow a
                && a.getPierceLevel() <= 0) {
            // putIfAbsent keeps the count from before the first guarded arrow, even if several
            // land before the next tick.
            GUARDED_ARROWS.putIfAbsent(player.getUUID(), player.getArrowCount());
        }
        return amount;
    }

    /**
     * Horizontal direction of the damage source relative to the body: 0 front/back or unknown,
     * 1 and 2 for the two sides.
     */
    static int direction(ServerPlayer player, DamageSource source) {
        if (source.is(DamageTypeTags.IS_FALL)) return 0;
        Vec3 from = source.getSourcePosition();
        if (from == null) return 0;
        // The vertical part is dropped, so a source straight above or below has near-zero length
        // and gives 0.
        Vec3 to = from.subtract(player.position()).multiply(1.0, 0.0, 1.0);
        if (to.lengthSqr() < 1e-4) return 0;
        double yaw = Math.toRadians(player.yBodyRot);
        // A unit vector along the side axis gives 1 or 2; a dot of 0.5 is 60 degrees off that
        // axis.
        double right = to.normalize().dot(new Vec3(-Math.cos(yaw), 0, -Math.sin(yaw)));
        // dead zone of ±0.5 maps to 0
        return right > 0.5 ? 1 : right < -0.5 ? 2 : 0;
    }

    /**
     * LOW runs before the body's LOWEST handler, so the guard cuts the damage before CP pays for
     * it.
     */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void damage(AcademyLivingDamageEvent e) {
        PierceHits.damageStage(e, ev -> {
            LivingEntity living = ev.getEntity();
            if (!(living instanceof ServerPlayer player)) return;
            ev.setAmount(absorb(player, ev.getSource(), ev.getAmount()));
        });
    }

    /** Per-player tick: restores guarded arrows and stops guards whose conditions no longer hold. */
    private static void tick(ServerPlayer player) {
        // The entry is taken once per tick; the count is only ever lowered, never raised.
        Integer arrows = GUARDED_ARROWS.remove(player.getUUID());
        if (arrows != null && player.getArrowCount() > arrows) {
            player.setArrowCount(arrows);
        }
        PlayerAbilityData d = data(player);
        boolean on = d != null && player.isAlive() && d.isActive()
                && DarkMatter.CATEGORY.equals(d.getAbility());
        for (Map.Entry<Identifier, Map<UUID, Holder>> mode : ACTIVE.entrySet()) {
            Holder h = mode.getValue().get(player.getUUID());
            if (h == null) continue;
            // on is false whenever d is null, so d is not dereferenced in that case.
            if (!on || !d.hasLearned(mode.getKey())
                    || (h.passive && !d.isPassiveSkill(mode.getKey()))
                    || !d.upkeepHeld(h.upkeep)) {
                // Only the inner map changes, so iterating over ACTIVE stays valid.
                mode.getValue().remove(player.getUUID());
                if (d != null) d.endUpkeep(h.upkeep);
                SkillModeState.send(player, mode.getKey(), false);
                continue;
            }
            h.age++;
        }
    }

    /** test entry. */
    public static void tickForTest(ServerPlayer player) {
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            tick(p);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        if (e.getEntity() instanceof ServerPlayer p) {
            stopGuard(p);
            GUARDED_ARROWS.remove(p.getUUID());
        }
    }

    /** The guard does not survive death. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        if (e.isWasDeath() && e.getEntity() instanceof ServerPlayer p) {
            stopGuard(p);
        }
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // The inner maps are emptied but the guard key stays, so later get() calls still find a
        // map.
        ACTIVE.values().forEach(Map::clear);
        GUARDED_ARROWS.clear();
    }
}
