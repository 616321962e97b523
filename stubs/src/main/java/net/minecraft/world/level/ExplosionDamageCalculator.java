// Stand-in for the game's ExplosionDamageCalculator (not the game): block resistance and entity damage of a blast.
package net.minecraft.world.level;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class ExplosionDamageCalculator {
    public ExplosionDamageCalculator() {
    }

    /** Empty for open air; otherwise the stronger of the block's and the fluid's resistance. */
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state,
            FluidState fluid) {
        if (state.isAir() && fluid.isEmpty()) return Optional.empty();
        return Optional.of(Math.max(state.getExplosionResistance(), fluid.getExplosionResistance()));
    }

    public boolean shouldBlockExplode(Explosion explosion, BlockGetter level, BlockPos pos, BlockState state, float power) {
        return true;
    }

    public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
        return !entity.ignoreExplosion(explosion);
    }

    public float getKnockbackMultiplier(Entity entity) {
        // Always 1 here, while the game gives 0 for a player who is flying.
        return 1.0F;
    }

    /**
     * Damage falls off with distance (relative to twice the radius) and with the share of the entity the blast
     * can see: a fully exposed entity at the centre takes 7 per block of diameter plus 1.
     */
    public float getEntityDamageAmount(Explosion explosion, Entity entity, float seenPercent) {
        float diameter = explosion.radius() * 2.0F;
        double distance = Math.sqrt(entity.distanceToSqr(explosion.center())) / diameter;
        double impact = (1.0 - distance) * seenPercent;
        return (float) ((impact * impact + impact) / 2.0 * 7.0 * diameter + 1.0);
    }
}
