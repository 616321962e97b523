// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.ProjectileImpactEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.HitResult;
import net.neoforged.bus.api.ICancellableEvent;

public class ProjectileImpactEvent extends EntityEvent implements ICancellableEvent {
    public Projectile getProjectile() { return null; }
    public HitResult getRayTraceResult() { return null; }
}
