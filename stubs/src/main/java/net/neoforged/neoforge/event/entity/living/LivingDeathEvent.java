// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingDeathEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.neoforged.bus.api.ICancellableEvent;

public class LivingDeathEvent extends LivingEvent implements ICancellableEvent {
    public DamageSource getSource() { return null; }
}
