// Stand-in for the game's Projectile (not the game): a thrown or shot entity with its owner and hit rule. It flies
// straight by its motion each tick (no gravity or drag); the nearest entity on the way that it can hit, or else the
// block in the way, is hit unless a ProjectileImpactEvent listener cancels that.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.TraceableEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;

public abstract class Projectile extends Entity implements TraceableEntity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    @Override public Entity getOwner() { return owner; }
    public void setOwner(Entity owner) { this.owner = owner; }

    /** Spectators, the dead and the owner's own vehicle are not hit. */
    protected boolean canHitEntity(Entity target) {
        return target.canBeSeenByAnyone() && target.isPickable() && (owner == null || !owner.isPassenger() || owner.getVehicle() != target);
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), to = from.add(getDeltaMovement());
        HitResult hit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) to = hit.getLocation();
        double best = Double.MAX_VALUE;
        for (Entity target : level().getEntities(this, getBoundingBox().expandTowards(to.subtract(from)).inflate(1), this::canHitEntity)) {
            Optional<Vec3> at = target.getBoundingBox().inflate(0.3).clip(from, to);
            if (at.isPresent() && from.distanceToSqr(at.get()) < best) {
                best = from.distanceToSqr(at.get());
                hit = new EntityHitResult(target, at.get());
            }
        }
        if (hit.getType() != HitResult.Type.MISS && !NeoForge.EVENT_BUS.post(new ProjectileImpactEvent(this, hit)).isCanceled()) {
            // A block hit only removes the projectile here, where the game calls onHitBlock, so an
            // arrow does not stay stuck in the block.
            if (hit instanceof EntityHitResult entityHit) onHitEntity(entityHit);
            else discard();
        }
        if (!isRemoved()) setPos(from.add(getDeltaMovement()));
    }

    protected void onHitEntity(EntityHitResult hit) {}
}
