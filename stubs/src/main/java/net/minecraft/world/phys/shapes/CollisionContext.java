// Stand-in for the game/loader type net.minecraft.world.phys.shapes.CollisionContext: not the game, only the members the mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    public static CollisionContext empty() { throw new UnsupportedOperationException("stand-in: empty"); }
    public static CollisionContext of(Entity p0) { throw new UnsupportedOperationException("stand-in: of"); }
}
