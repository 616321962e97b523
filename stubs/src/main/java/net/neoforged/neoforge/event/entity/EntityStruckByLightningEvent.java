// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.EntityStruckByLightningEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.neoforged.bus.api.ICancellableEvent;

public class EntityStruckByLightningEvent extends EntityEvent implements ICancellableEvent {
}
