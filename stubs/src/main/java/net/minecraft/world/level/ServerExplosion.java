// Stand-in for the game's ServerExplosion (not the game): a blast's parameters, its exposure test and an entity-only detonation.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class ServerExplosion implements Explosion {
    private final ServerLevel level;
    private final Entity source;
    private final DamageSource damageSource;
    private final ExplosionDamageCalculator damageCalculator;
    private final Vec3 center;
    private final float radius;
    private final boolean fire;
    private final Explosion.BlockInteraction blockInteraction;
    private final Map<Player, Vec3> hitPlayers = new HashMap<>();

    public ServerExplosion(ServerLevel level, Entity source, DamageSource damageSource, ExplosionDamageCalculator damageCalculator,
            Vec3 center, float radius, boolean fire, Explosion.BlockInteraction blockInteraction) {
        this.level = level;
        this.source = source;
        this.damageSource = damageSource;
        this.damageCalculator = damageCalculator == null ? new ExplosionDamageCalculator() : damageCalculator;
        this.center = center;
        this.radius = radius;
        this.fire = fire;
        this.blockInteraction = blockInteraction;
    }

    @Override
    public Vec3 center() { return center; }

    @Override
    public float radius() { return radius; }

    public ServerLevel level() { return level; }

    public boolean isSmall() { return radius < 2.0F || blockInteraction == Explosion.BlockInteraction.KEEP; }

    public Map<Player, Vec3> getHitPlayers() { return hitPlayers; }

    /** Share (0..1) of sample points spread over the entity's box that have a clear line to the centre. */
    public static float getSeenPercent(Vec3 center, Entity entity) {
        AABB box = entity.getBoundingBox();
        double stepX = 1.0 / ((box.maxX - box.minX) * 2.0 + 1.0);
        double stepY = 1.0 / ((box.maxY - box.minY) * 2.0 + 1.0);
        double stepZ = 1.0 / ((box.maxZ - box.minZ) * 2.0 + 1.0);
        int seen = 0, total = 0;
        // Samples start exactly at the box's min corner, while the game shifts the grid by half
        // the leftover step so it sits centred in the box.
        for (double fx = 0; fx <= 1; fx += stepX)
            for (double fy = 0; fy <= 1; fy += stepY)
                for (double fz = 0; fz <= 1; fz += stepZ) {
                    Vec3 point = new Vec3(box.minX + (box.maxX - box.minX) * fx, box.minY + (box.maxY - box.minY) * fy,
                            box.minZ + (box.maxZ - box.minZ) * fz);
                    if (entity.level().clip(new ClipContext(point, center, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE,
                            entity)).getType() == HitResult.Type.MISS) seen++;
                    total++;
                }
        return total == 0 ? 0.0F : (float) seen / total;
    }

    /** Hurts and pushes every entity within twice the radius, as far as the calculator allows; blocks are left alone. */
    public void explode() {
        float diameter = radius * 2.0F;
        for (Entity entity : level.getEntities(source, new AABB(center, center).inflate(diameter + 1.0))) {
            double distance = Math.sqrt(entity.distanceToSqr(center)) / diameter;
            if (distance > 1.0 || !damageCalculator.shouldDamageEntity(this, entity)) continue;
            float seen = getSeenPercent(center, entity);
            entity.hurtServer(level, damageSource, damageCalculator.getEntityDamageAmount(this, entity, seen));
            // The push points from the centre to the entity's feet here, while the game aims at
            // eye height for every entity except primed TNT.
            Vec3 away = entity.position().subtract(center);
            if (away.lengthSqr() == 0.0) continue;
            // No explosion knockback resistance attribute is applied here, unlike the game for
            // living entities.
            Vec3 push = away.normalize().scale((1.0 - distance) * seen * damageCalculator.getKnockbackMultiplier(entity));
            entity.push(push);
            // Every player hit is recorded here, while the game leaves out spectators and creative
            // players who are flying.
            if (entity instanceof Player player) hitPlayers.put(player, push);
        }
    }
}
