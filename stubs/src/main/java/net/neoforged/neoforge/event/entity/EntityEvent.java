// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.EntityEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public abstract class EntityEvent extends Event {
    public Entity getEntity() { return null; }
}
