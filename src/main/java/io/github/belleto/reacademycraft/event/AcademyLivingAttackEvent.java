/*
 * Defines the first damage phase event. It carries the target, the source and the incoming amount,
 * and cancelling it is the only way to stop the attack. The amount is final, so listeners can read
 * it but not change it at this phase.
 */
package io.github.belleto.reacademycraft.event;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/** Posted when a living entity is attacked; a cancel stops the incoming attack. */
public final class AcademyLivingAttackEvent extends Event implements ICancellableEvent {
    private final LivingEntity entity;
    private final DamageSource source;
    /**
     * Final, with no setter: this phase can only stop the attack, never change its size.
     */
    private final float amount;

    public AcademyLivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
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
}
