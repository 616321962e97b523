// Stand-in for the game's EntityReference (not the game): an entity remembered by UUID, resolved in a level.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.world.level.Level;

public final class EntityReference<E> {
    private final UUID uuid;

    private EntityReference(UUID uuid) { this.uuid = uuid; }

    public static <E> EntityReference<E> of(UUID uuid) { return new EntityReference<>(uuid); }

    public UUID getUUID() { return uuid; }

    /** The referenced entity if it is in the level and of that class. */
    public E getEntity(Level level, Class<? extends E> type) {
        Entity entity = level.getEntity(uuid);
        return type.isInstance(entity) ? type.cast(entity) : null;
    }

    @Override public boolean equals(Object o) { return o instanceof EntityReference<?> r && uuid.equals(r.uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
}
