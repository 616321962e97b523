// Stand-in for the loader's EntityTeleportEvent (not the loader): an entity is about to move to the target;
// listeners may cancel or change the target.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * The loader posts a subclass per teleport cause and has per-axis target getters and setters; this
 * stub is one class and carries a level.
 */
public class EntityTeleportEvent extends EntityEvent implements ICancellableEvent {
    private final Level level;
    private double targetX, targetY, targetZ;

    public EntityTeleportEvent(Entity entity, Level level, double targetX, double targetY, double targetZ) {
        super(entity);
        this.level = level;
        this.targetX = targetX;
        this.targetY = targetY;
        this.targetZ = targetZ;
    }

    public Level getLevel() { return level; }
    public Vec3 getTarget() { return new Vec3(targetX, targetY, targetZ); }

    public void setTarget(Vec3 target) {
        targetX = target.x;
        targetY = target.y;
        targetZ = target.z;
    }
}
