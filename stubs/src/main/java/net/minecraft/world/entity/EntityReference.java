// Stand-in for the game/loader type net.minecraft.world.entity.EntityReference: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<E> {
    public UUID getUUID() { throw new UnsupportedOperationException("stand-in: getUUID"); }
    public static <E> EntityReference<E> of(UUID p0) { throw new UnsupportedOperationException("stand-in: of"); }
}
