// Stand-in for the game/loader type net.minecraft.world.entity.NeutralMob: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public interface NeutralMob {
    public default boolean isAngry() { throw new UnsupportedOperationException("stand-in: isAngry"); }
    public default boolean isAngryAt(LivingEntity p0, ServerLevel p1) { throw new UnsupportedOperationException("stand-in: isAngryAt"); }
}
