// Stand-in for the game/loader type net.minecraft.world.damagesource.DamageSources: not the game, only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource explosion(Entity p0, Entity p1) { throw new UnsupportedOperationException("stand-in: explosion"); }
    public DamageSource flyIntoWall() { throw new UnsupportedOperationException("stand-in: flyIntoWall"); }
    public DamageSource generic() { throw new UnsupportedOperationException("stand-in: generic"); }
}
