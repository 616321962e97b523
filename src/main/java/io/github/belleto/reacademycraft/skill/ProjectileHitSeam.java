/*
 * Gives skill rays and strikes one shared hit filter: an entity counts only while it is alive and
 * pickable, the same test the game applies to projectiles.
 */
package io.github.belleto.reacademycraft.skill;

import net.minecraft.world.entity.Entity;

/**
 * The one place skill rays and strikes ask whether something could be hit by a projectile, so they
 * skip what an arrow would pass through (markers, removed or dead entities).
 */
public final class ProjectileHitSeam {
    private ProjectileHitSeam() {
    }

    /** The game's own projectile test: alive and pickable. */
    public static boolean hittable(Entity e) {
        return e.isAlive() && e.isPickable();
    }
}
