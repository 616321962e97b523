// Stand-in for the game's Projectile (not the game): a thrown or shot entity with its owner and hit rule.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.Level;

public abstract class Projectile extends Entity implements TraceableEntity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Spectators, the dead and the owner's own vehicle are not hit. */
    protected boolean canHitEntity(Entity target) {
        return target.canBeSeenByAnyone() && target.isPickable() && (owner == null || !owner.isPassenger() || owner.getVehicle() != target);
    }
}
