// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.neoforged.bus.api.Event;

public class EntityAttributeCreationEvent extends Event {
    public void put(EntityType<? extends LivingEntity> p0, AttributeSupplier p1) {}
}
