// Stand-in for the game/loader type net.minecraft.world.entity.projectile.Projectile: not the game, only the members the mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
    public Entity getOwner() { throw new UnsupportedOperationException("stand-in: getOwner"); }
}
