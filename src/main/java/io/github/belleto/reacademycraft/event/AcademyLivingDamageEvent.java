/*
 * Defines the last damage phase event, posted once the damage has been reduced and before health
 * changes. Listeners may rewrite the amount, and a cancel counts as zero, so the hit still goes
 * ahead in name and carries no damage.
 */
package io.github.belleto.reacademycraft.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted after the reductions, before health changes; this phase never stops the hit, a cancel counts as 0. */
public final class AcademyLivingDamageEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    /**
     * Not final: the amount left after the listeners is what reaches health.
     */
    private float amount;

    public AcademyLivingDamageEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    public float getAmount() {
        return amount;
    }

    public void setAmount(float amount) {
        this.amount = amount;
    }
}
