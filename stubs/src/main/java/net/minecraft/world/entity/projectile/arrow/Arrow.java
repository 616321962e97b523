// Stand-in for the game's Arrow (not the game): the entity it hits takes 2 damage per block a tick of its speed,
// rounded up, as an arrow of its owner, and a living one it hurts without piercing keeps it stuck; then it is gone.
package net.minecraft.world.entity.projectile.arrow;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) { super(type, level); }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // There is no critical bonus or base-damage setting here, so damage is always ceil(2 ×
        // speed): a speed of 1.6 gives 4.
        if (level() instanceof ServerLevel level
                && hit.getEntity().hurtServer(level, damageSources().arrow(this, getOwner()), (float) Math.ceil(2 * getDeltaMovement().length()))
                && hit.getEntity() instanceof LivingEntity living && getPierceLevel() <= 0)
            living.setArrowCount(living.getArrowCount() + 1);
        discard();
    }
}
