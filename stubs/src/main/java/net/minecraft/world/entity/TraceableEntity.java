// Stand-in for the game's TraceableEntity (not the game): an entity that remembers who made it.
package net.minecraft.world.entity;

public interface TraceableEntity {
    Entity getOwner();
}
