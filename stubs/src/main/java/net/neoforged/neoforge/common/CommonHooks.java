// Stand-in for the game/loader type net.neoforged.neoforge.common.CommonHooks: not the game, only the members the mod calls.
package net.neoforged.neoforge.common;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class CommonHooks {
    public static boolean isEntityInvulnerableTo(Entity p0, DamageSource p1, boolean p2) { throw new UnsupportedOperationException("stand-in: isEntityInvulnerableTo"); }
}
