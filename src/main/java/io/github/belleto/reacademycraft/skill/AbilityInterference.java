package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.event.AcademyLivingAttackEvent;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent;

/// Interference between Electromaster and Meltdowner users: each nullifies skill
/// damage from the rival category, except for that category's pass-through
/// skills. Lightning never harms a player of either category.
///
/// Only server players whose ability data is writable and usable count.
@EventBusSubscriber(modid = "academy")
public final class AbilityInterference {
    private AbilityInterference() {
    }

    public static final Identifier ELECTROMASTER = id("electromaster");
    public static final Identifier MELTDOWNER = id("meltdowner");

    /// Electromaster skills that still hit a Meltdowner defender.
    public static final Set<Identifier> ELECTROMASTER_PASSES =
            Set.of(id("railgun"), id("mag_manip"));

    /// Meltdowner skills that still hit an Electromaster defender.
    public static final Set<Identifier> MELTDOWNER_PASSES =
            Set.of(id("meltdowner"), id("ray_barrage"), id("light_shield"), id("jet_engine"));

    /// Cancels an attack that [#nullifies] rejects. Runs at HIGHEST priority and
    /// also sees already-cancelled events; [PierceHits] wraps the handler.
    @SubscribeEvent(priority = EventPriority.HIGHEST, receiveCanceled = true)
    public static void attacked(AcademyLivingAttackEvent event) {
        // The interference logic runs as the callback passed to PierceHits.attack, not directly
        // from this handler.
        PierceHits.attack(event, AbilityInterference::attackedBody);
    }

    private static void attackedBody(AcademyLivingAttackEvent event) {
        // Only the server decides. interferingCategory accepts only server players, so a
        // client-side event would never match anyway.
        if (event.getEntity().level().isClientSide()) {
            return;
        }
        // This only ever sets cancelled and never clears it. An event that arrives already
        // cancelled (receiveCanceled) stays cancelled.
        if (nullifies(event.getEntity(), event.getSource())) {
            event.setCanceled(true);
        }
    }

    /// Lightning does not strike an Electromaster or Meltdowner player at all.
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void struck(EntityStruckByLightningEvent event) {
        if (!event.getEntity().level().isClientSide()
                && interferingCategory(event.getEntity() instanceof LivingEntity living ? living : null) != null) {
            event.setCanceled(true);
        }
    }

    /// Whether `source` is nullified against `victim`: lightning always is, and
    /// skill damage from the rival category is unless its skill passes through.
    public static boolean nullifies(LivingEntity victim, @Nullable DamageSource source) {
        // A missing source is never nullified.
        if (source == null) {
            return false;
        }
        // The defender is resolved first, so anyone outside the two categories takes every hit,
        // lightning included.
        Identifier defender = interferingCategory(victim);
        if (defender == null) {
            return false;
        }
        // Lightning is checked before the attacker lookup, so it is nullified whatever caused it.
        if (source.is(DamageTypes.LIGHTNING_BOLT)) {
            return true;
        }
        Identifier attacker = SkillDamageSource.abilityOf(source);
        // Non-skill damage and damage from the defender's own category always land. For example,
        // Electromaster against Electromaster is unaffected.
        if (attacker == null || attacker.equals(defender)) {
            return false;
        }
        if (defender.equals(ELECTROMASTER) && attacker.equals(MELTDOWNER)) {
            // For example, Meltdowner `ray_barrage` still hits an Electromaster defender, while
            // any Meltdowner skill not in the set is cancelled.
            return !passes(source, MELTDOWNER_PASSES);
        }
        if (defender.equals(MELTDOWNER) && attacker.equals(ELECTROMASTER)) {
            return !passes(source, ELECTROMASTER_PASSES);
        }
        // Skills from any third category are never nullified.
        return false;
    }

    private static boolean passes(DamageSource source, Set<Identifier> passes) {
        // A source that carries a rival ability but is not a SkillDamageSource never passes, so it
        // is nullified.
        return source instanceof SkillDamageSource sds && passes.contains(sds.skill());
    }

    /// The interfering category (Electromaster or Meltdowner) of this entity, or
    /// `null` if it is not a server player with writable, usable ability data in
    /// one of those categories.
    @Nullable
    public static Identifier interferingCategory(@Nullable LivingEntity entity) {
        if (entity instanceof ServerPlayer player) {
            PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
            // Missing, read-only or unusable data counts as no category, so lightning and rival
            // skills hit normally.
            if (data == null || data.isReadOnly() || !data.canUseAbility()) {
                return null;
            }
            Identifier ability = data.getAbility();
            // Any other ability yields null.
            return ELECTROMASTER.equals(ability) || MELTDOWNER.equals(ability) ? ability : null;
        }
        return null;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }
}
