// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.LivingEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class LivingEvent extends EntityEvent {
    public LivingEntity getEntity() { return null; }

    public static class LivingJumpEvent extends LivingEvent {
    }
}
