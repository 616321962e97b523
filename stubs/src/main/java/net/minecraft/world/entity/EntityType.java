// Stand-in for the game/loader type net.minecraft.world.entity.EntityType: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class EntityType<T> {
    public T create(Level p0, EntitySpawnReason p1) { throw new UnsupportedOperationException("stand-in: create"); }
    public MobCategory getCategory() { throw new UnsupportedOperationException("stand-in: getCategory"); }
    public AABB getSpawnAABB(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: getSpawnAABB"); }
}
