// Stand-in for the game's CollisionContext (not the game): the entity (if any) a shape query is made for.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    CollisionContext EMPTY = () -> null;

    /** Null when the query is not for an entity. */
    Entity entity();

    public static CollisionContext empty() { return EMPTY; }
    public static CollisionContext of(Entity entity) { return () -> entity; }
}
