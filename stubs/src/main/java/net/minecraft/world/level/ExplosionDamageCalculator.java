// Stand-in for the game/loader type net.minecraft.world.level.ExplosionDamageCalculator: not the game, only the members the mod calls.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ExplosionDamageCalculator {
    public ExplosionDamageCalculator() {}
    public Optional<Float> getBlockExplosionResistance(Explosion p0, BlockGetter p1, BlockPos p2, BlockState p3, FluidState p4) { throw new UnsupportedOperationException("stand-in: getBlockExplosionResistance"); }
    public float getEntityDamageAmount(Explosion p0, Entity p1, float p2) { throw new UnsupportedOperationException("stand-in: getEntityDamageAmount"); }
    public float getKnockbackMultiplier(Entity p0) { throw new UnsupportedOperationException("stand-in: getKnockbackMultiplier"); }
    public boolean shouldBlockExplode(Explosion p0, BlockGetter p1, BlockPos p2, BlockState p3, float p4) { throw new UnsupportedOperationException("stand-in: shouldBlockExplode"); }
    public boolean shouldDamageEntity(Explosion p0, Entity p1) { throw new UnsupportedOperationException("stand-in: shouldDamageEntity"); }
}
