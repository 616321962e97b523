// Stand-in for the game/loader type net.minecraft.world.phys.EntityHitResult: not the game, only the members the mod calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult extends HitResult {
    public Entity getEntity() { throw new UnsupportedOperationException("stand-in: getEntity"); }
}
