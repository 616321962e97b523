package io.github.belleto.reacademycraft.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

/**
 * Posts the public attack/hurt/damage events and applies their results.
 */
public final class DamagePhaseHooks {
    private DamagePhaseHooks() {
    }

    /**
     * @return whether normal incoming attack handling must be cancelled.
     */
    public static boolean attackCancelled(LivingEntity entity, DamageSource source, float amount) {
        return NeoForge.EVENT_BUS
                .post(new AcademyLivingAttackEvent(entity, source, amount))
                .isCanceled();
    }

    /**
     * @return whether the platform damage application must be cancelled.
     */
    public static boolean hurtCancelled(LivingEntity entity, DamageSource source, DamageContainer container) {
        AcademyLivingHurtEvent event = NeoForge.EVENT_BUS.post(
                new AcademyLivingHurtEvent(entity, source, container.getNewDamage()));
        // A cancel counts as zero damage. A negative amount is stored as 0, and any amount at or
        // below 0 cancels the platform step.
        float amount = event.isCanceled() ? 0.0F : event.getAmount();
        container.setNewDamage(Math.max(0.0F, amount));
        return amount <= 0.0F;
    }

    /**
     * Lets public listeners cancel or change the damage amount.
     */
    public static void damage(LivingEntity entity, DamageSource source, DamageContainer container) {
        AcademyLivingDamageEvent event = NeoForge.EVENT_BUS.post(
                new AcademyLivingDamageEvent(entity, source, container.getNewDamage()));
        // This phase never cancels. A cancel or a negative amount becomes zero damage instead.
        container.setNewDamage(event.isCanceled() ? 0.0F : Math.max(0.0F, event.getAmount()));
    }
}
