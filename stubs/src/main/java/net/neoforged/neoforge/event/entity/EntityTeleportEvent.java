// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.EntityTeleportEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;

public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    protected EntityTeleportEvent() {}
    public EntityTeleportEvent(Entity p0, Level p1, double p2, double p3, double p4) {}
    public Vec3 getTarget() { return null; }
}
