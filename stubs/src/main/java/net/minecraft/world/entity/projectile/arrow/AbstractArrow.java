// Stand-in for the game/loader type net.minecraft.world.entity.projectile.arrow.AbstractArrow: not the game, only the members the mod calls.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.world.entity.projectile.Projectile;

public abstract class AbstractArrow extends Projectile {
    public byte getPierceLevel() { throw new UnsupportedOperationException("stand-in: getPierceLevel"); }
}
