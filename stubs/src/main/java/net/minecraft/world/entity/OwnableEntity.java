// Stand-in for the game/loader type net.minecraft.world.entity.OwnableEntity: not the game, only the members the mod calls.
package net.minecraft.world.entity;


public interface OwnableEntity {
    public default LivingEntity getOwner() { throw new UnsupportedOperationException("stand-in: getOwner"); }
    public default EntityReference<LivingEntity> getOwnerReference() { throw new UnsupportedOperationException("stand-in: getOwnerReference"); }
}
