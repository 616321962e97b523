// Stand-in for the game's NeutralMob (not the game): a mob that turns on whoever angers it, for a while.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.server.level.ServerLevel;

public interface NeutralMob {
    int getRemainingPersistentAngerTime();

    UUID getPersistentAngerTarget();

    default boolean isAngry() { return getRemainingPersistentAngerTime() > 0; }

    /**
     * Ignores level, which the game uses to count any player when universal anger is on.
     */
    default boolean isAngryAt(LivingEntity entity, ServerLevel level) {
        return isAngry() && entity.getUUID().equals(getPersistentAngerTarget());
    }
}
