// Stand-in for the game/loader type net.neoforged.neoforge.entity.PartEntity: not the game, only the members the mod calls.
package net.neoforged.neoforge.entity;

import net.minecraft.world.entity.Entity;

public abstract class PartEntity<T> extends Entity {
    public T getParent() { throw new UnsupportedOperationException("stand-in: getParent"); }
}
