// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingUseTotemEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.neoforged.bus.api.ICancellableEvent;

public class LivingUseTotemEvent extends LivingEvent implements ICancellableEvent {
}
