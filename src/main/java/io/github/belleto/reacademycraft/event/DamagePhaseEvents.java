/*
 * Hooks the mod's three damage phases onto the platform's damage events. Incoming damage runs the
 * attack phase and then the hurt phase, and cancels the platform event if either one stops the
 * hit. The damage phase runs on the pre-damage event and can never cancel it, only change the
 * amount through the container it is given.
 */
package io.github.belleto.reacademycraft.event;

import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Runs the mod's attack, hurt and damage phases ({@link DamagePhaseHooks}) on the platform's damage
 * path: attack and hurt on the incoming damage, before armour; damage on the damage about to reach
 * health. HIGHEST, so other listeners and the last-stage listeners of {@code PierceHits} see the result.
 */
@EventBusSubscriber(modid = "academy")
public final class DamagePhaseEvents {
    private DamagePhaseEvents() {
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void incoming(LivingIncomingDamageEvent event) {
        // The hurt phase is skipped once the attack phase cancelled.
        if (DamagePhaseHooks.attackCancelled(event.getEntity(), event.getSource(), event.getAmount())
                || DamagePhaseHooks.hurtCancelled(event.getEntity(), event.getSource(), event.getContainer())) {
            // Cancelling the platform event stops the whole incoming hit.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void damage(LivingDamageEvent.Pre event) {
        // Has no cancel step: this phase can only change the amount held in the container.
        DamagePhaseHooks.damage(event.getEntity(), event.getSource(), event.getContainer());
    }
}
