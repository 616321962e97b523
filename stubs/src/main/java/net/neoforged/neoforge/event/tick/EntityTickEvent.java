// Stand-in for the game/loader type net.neoforged.neoforge.event.tick.EntityTickEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.tick;

import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class EntityTickEvent extends EntityEvent {

    public static class Pre extends EntityTickEvent implements ICancellableEvent {
    }
}
