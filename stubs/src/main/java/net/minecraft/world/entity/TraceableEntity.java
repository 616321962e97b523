// Stand-in for the game/loader type net.minecraft.world.entity.TraceableEntity: not the game, only the members the mod calls.
package net.minecraft.world.entity;


public interface TraceableEntity {
    public default Entity getOwner() { throw new UnsupportedOperationException("stand-in: getOwner"); }
}
