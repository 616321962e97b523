package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.event.AcademyLivingAttackEvent;
import io.github.belleto.reacademycraft.event.AcademyLivingDamageEvent;
import io.github.belleto.reacademycraft.mixin.FoodDataAccessor;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.food.FoodData;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side handlers for the dark matter body: damage is paid from CP, fire, drowning and
 * similar sources are ignored, harmful effects are blocked, and a marker for the body state is
 * kept in step with clients.
 */
@EventBusSubscriber(modid = "academy")
public final class DarkBody {
    /** Skill id of the dark matter body. */
    public static final Identifier ID = DarkMatter.BODY;
    /** Additional effects treated as harmful besides those in the HARMFUL category. */
    public static final TagKey<MobEffect> EXTRA_HARMFUL =
            TagKey.create(Registries.MOB_EFFECT,
                    Identifier.fromNamespaceAndPath("academy", "dark_body_harmful"));

    private DarkBody() {
    }

    @Nullable
    private static PlayerAbilityData data(LivingEntity entity) {
        // Anything but a server player gives null, so every body check in this class is false for
        // mobs and on the client.
        return entity instanceof ServerPlayer p
                ? AbilityCapabilities.of(p).orElse(null)
                : null;
    }

    /** Whether the entity is a server player currently in the dark body state. */
    public static boolean isBody(LivingEntity entity) {
        PlayerAbilityData d = data(entity);
        // Read-only data never counts as a body, even if its flag is set.
        return d != null && !d.isReadOnly() && d.isDarkBody();
    }

    /** Gate for harmful effect immunity. */
    public static boolean immuneToDebuffs(LivingEntity entity) {
        return isBody(entity);
    }

    /** /kill always goes through. */
    public static boolean adminKill(DamageSource source) {
        return source.is(DamageTypes.GENERIC_KILL);
    }

    /** Damage types the body ignores: fire, drowning, starvation and environmental damage that is not a physical impact. */
    public static boolean immuneDamage(DamageSource source) {
        // World-border damage is environmental but still reaches the body, as do the physical
        // impacts listed below.
        return source.is(DamageTypeTags.IS_FIRE)
                || source.is(DamageTypes.DROWN)
                || source.is(DamageTypes.STARVE)
                || (DarkMatterBeetle.environmental(source)
                        && !physicalImpact(source)
                        && !source.is(DamageTypes.OUTSIDE_BORDER));
    }

    /** Physical collisions, falls, crushing and suffocation still hurt the body. */
    public static boolean physicalImpact(DamageSource source) {
        return source.is(DamageTypeTags.IS_FALL)
                || source.is(DamageTypeTags.DAMAGES_HELMET)
                || source.is(DamageTypes.FALL)
                || source.is(DamageTypes.FLY_INTO_WALL)
                || source.is(DamageTypes.CACTUS)
                || source.is(DamageTypes.SWEET_BERRY_BUSH)
                || source.is(DamageTypes.STALAGMITE)
                || source.is(DamageTypes.FALLING_BLOCK)
                || source.is(DamageTypes.FALLING_ANVIL)
                || source.is(DamageTypes.FALLING_STALACTITE)
                || source.is(DamageTypes.IN_WALL)
                || source.is(DamageTypes.CRAMMING);
    }

    /** Harmful category or listed in the supplementary tag. */
    public static boolean harmfulEffect(MobEffect effect) {
        return effect.getCategory() == MobEffectCategory.HARMFUL
                || BuiltInRegistries.MOB_EFFECT.wrapAsHolder(effect).is(EXTRA_HARMFUL);
    }

    /** A dark matter user who learned the body skill and is not yet in the body state can transform. */
    public static boolean canTransform(ServerPlayer player, DamageSource source) {
        PlayerAbilityData d = data(player);
        return d != null && !d.isReadOnly() && !d.isDarkBody()
                && DarkMatter.CATEGORY.equals(d.getAbility()) && d.hasLearned(ID);
    }

    /** Enters the body state: full health, harmful effects cleared, needs restored. */
    public static void transform(ServerPlayer player) {
        // Health is refilled after the state switch; the switch comes first so the body checks in
        // the later steps already see the new state.
        PlayerAbilityData d = data(player);
        if (d == null) return;
        d.becomeDarkBody();
        player.setHealth(player.getMaxHealth());
        // Clears a fall in progress; otherwise the landing would be charged to CP as a physical
        // impact.
        player.fallDistance = 0;
        removeHarmful(player);
        DirectEffects.clearHarmful(player);
        sustain(player);
        // transform action and body marker
        DarkWingAction.send(player, 7, 1, 0f);
        // Recording the player here makes mark() see the marker as already sent, so the next tick
        // sends no second marker packet.
        MARKED.add(player.getUUID());
        player.level().playSound(null, player, SoundEvents.BEACON_POWER_SELECT,
                SoundSource.PLAYERS, 0.8f, 1.4f);
        AbilitySyncEvents.sync(player, true);
    }

    private static void removeHarmful(ServerPlayer player) {
        // Skips the snapshot copy when there is nothing to remove.
        if (player.getActiveEffects().isEmpty()) return;
        // snapshot avoids concurrent modification
        for (MobEffectInstance e : new ArrayList<>(player.getActiveEffects())) {
            if (harmfulEffect(e.getEffect().value())) {
                player.removeEffect(e.getEffect());
            }
        }
    }

    /**
     * Restores air, food, saturation and fire state. Health is only refilled while it is positive
     * and below the maximum.
     */
    private static void sustain(ServerPlayer player) {
        player.setAirSupply(player.getMaxAirSupply());
        FoodData food = player.getFoodData();
        food.setFoodLevel(20);
        food.setSaturation(5.0F);
        ((FoodDataAccessor) food).academy$setExhaustion(0f);
        // A player at zero health is not revived here; dying stays with the death path.
        if (player.getHealth() > 0f && player.getHealth() < player.getMaxHealth()) {
            player.setHealth(player.getMaxHealth());
        }
        if (player.isOnFire()) player.clearFire();
    }

    /**
     * Damage settlement for the body: the damage is taken from CP instead of health. Once CP is
     * exhausted the returned amount is large enough to kill. The result replaces the event amount.
     */
    public static float settle(ServerPlayer player, DamageSource source, float amount) {
        PlayerAbilityData d = data(player);
        if (d == null || d.isReadOnly() || !d.isDarkBody()) return amount;
        // Zero, negative and NaN damage all become 0 and cost no CP.
        if (!(amount > 0f)) return 0f;
        // non-finite damage drains all remaining CP
        d.takeBodyDamage(Float.isFinite(amount) ? amount : d.getCp());
        AbilitySyncEvents.sync(player, false);
        // With no CP left the hit is made lethal: health 12 with maximum 20 returns 32.
        return d.getCp() <= 0 ? player.getHealth() + player.getMaxHealth() : 0f;
    }

    // Players whose body marker has been sent to clients.
    private static final Set<UUID> MARKED = new HashSet<>();

    private static void mark(ServerPlayer player) {
        boolean want = isBody(player) && player.isAlive();
        // A packet goes out only when the wanted state differs from the recorded one.
        if (want == MARKED.contains(player.getUUID())) return;
        if (want) MARKED.add(player.getUUID());
        else MARKED.remove(player.getUUID());
        DarkWingAction.send(player, 6, want ? 1 : 0, 0f);
    }

    public static boolean markedForTest(ServerPlayer player) {
        return MARKED.contains(player.getUUID());
    }

    /** Sends the body marker of a tracked player to a new watcher. */
    @SubscribeEvent
    public static void startTracking(PlayerEvent.StartTracking e) {
        // Players without a connection get no packet.
        if (e.getTarget() instanceof ServerPlayer target
                && e.getEntity() instanceof ServerPlayer watcher
                && watcher.connection != null
                && MARKED.contains(target.getUUID())) {
            PacketDistributor.sendToPlayer(watcher,
                    new DarkWingAction(target.getId(), 6, 1, 0f));
        }
    }

    @SubscribeEvent
    public static void markLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        MARKED.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void markDimension(PlayerEvent.PlayerChangedDimensionEvent e) {
        MARKED.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void markRespawn(PlayerEvent.PlayerRespawnEvent e) {
        // The entry is dropped either way; a respawned living body is marked again by the next
        // tick.
        boolean was = MARKED.remove(e.getEntity().getUUID());
        // clear the marker on the client if the player is no longer a living body
        if (was && e.getEntity() instanceof ServerPlayer p && !(isBody(p) && p.isAlive())) {
            DarkWingAction.send(p, 6, 0, 0f);
        }
    }

    @SubscribeEvent
    public static void markStopped(ServerStoppedEvent e) {
        MARKED.clear();
    }

    /**
     * Per-player tick: updates the marker; a body with no CP left dies, otherwise it is sustained
     * and cleared of harmful effects.
     */
    private static void tick(ServerPlayer player) {
        // Runs before the state checks so the marker is also cleared for dead or non-body players.
        mark(player);
        PlayerAbilityData d = data(player);
        if (d == null || d.isReadOnly() || !d.isDarkBody() || !player.isAlive()) return;
        if (d.getCp() <= 0.0F) {
            die(player, player.damageSources().generic());
        } else {
            sustain(player);
            removeHarmful(player);
        }
    }

    /**
     * Health is zeroed first so the death handlers see a dead player.
     */
    private static void die(ServerPlayer player, DamageSource source) {
        player.setHealth(0f);
        player.die(source);
    }

    /** test entry. */
    public static void tickForTest(ServerPlayer player) {
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post e) {
        if (e.getEntity() instanceof ServerPlayer p) tick(p);
    }

    /**
     * Death handling: if another handler already cancelled the death of a body without CP, or the
     * death is a /kill, the cancellation is undone. Otherwise an eligible player transforms instead
     * of dying.
     */
    static void decide(LivingDeathEvent e) {
        // A cancelled death stays cancelled unless the player is a body with no CP left or the
        // death is a /kill; then it is reinstated with health 0.
        if (!(e.getEntity() instanceof ServerPlayer player)) return;
        if (e.isCanceled()) {
            PlayerAbilityData d = data(player);
            if (d == null || d.isReadOnly()) return;
            if (!d.isDarkBody() || (d.getCp() > 0.0F && !adminKill(e.getSource()))) return;
            e.setCanceled(false);
            player.setHealth(0f);
            return;
        }
        if (canTransform(player, e.getSource())) {
            e.setCanceled(true);
            transform(player);
        }
    }

    /**
     * LOWEST runs after the guard's LOW-priority handler, so CP pays only for the damage the guard
     * left.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void damage(AcademyLivingDamageEvent e) {
        PierceHits.damageStage(e, ev -> {
            LivingEntity living = ev.getEntity();
            if (!(living instanceof ServerPlayer player)) return;
            ev.setAmount(settle(player, ev.getSource(), ev.getAmount()));
        });
    }

    /** Cancels attacks of an immune damage type on a body. */
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void attacked(AcademyLivingAttackEvent e) {
        PierceHits.attack(e, ev -> {
            if (immuneDamage(ev.getSource()) && isBody(ev.getEntity())) ev.setCanceled(true);
        });
    }

    /** A body does not use totems. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void totem(LivingUseTotemEvent e) {
        if (isBody(e.getEntity())) e.setCanceled(true);
    }

    /** Harmful effects are not applied to a body. */
    @SubscribeEvent
    public static void effect(MobEffectEvent.Applicable e) {
        if (!isBody(e.getEntity())) return;
        if (harmfulEffect(e.getEffectInstance().getEffect().value())) {
            e.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        }
    }

    /**
     * On category change the remaining body rate decides the outcome: negative leaves health
     * alone, zero kills, otherwise health is set to that fraction of the maximum.
     */
    @SubscribeEvent
    public static void category(AbilityEvent.CategoryChange e) {
        if (!(e.player() instanceof ServerPlayer player)) return;
        PlayerAbilityData d = data(player);
        if (d == null) return;
        // Negative leaves health as it is; for example 0.25 with maximum 20 gives 5, and 0.01
        // gives 0.2, raised to 1.
        float rate = d.takeDarkBodyLossRate();
        if (rate < 0f) return;
        if (rate == 0f) die(player, player.damageSources().generic());
        else {
            // at least one health point remains
            player.setHealth(Math.max(1f, rate * player.getMaxHealth()));
            AbilitySyncEvents.sync(player, true);
        }
    }
}
