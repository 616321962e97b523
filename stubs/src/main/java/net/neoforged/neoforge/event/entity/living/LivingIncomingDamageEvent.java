// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingIncomingDamageEvent extends LivingEvent implements ICancellableEvent {
    public float getAmount() { return 0F; }
    public DamageContainer getContainer() { return null; }
    public DamageSource getSource() { return null; }
    public void setAmount(float p0) {}
}
