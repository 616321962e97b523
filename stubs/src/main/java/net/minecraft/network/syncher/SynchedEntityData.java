// Stand-in for the game's SynchedEntityData (not the game): an entity's synced fields by id; a change tells the holder
// and marks the field dirty until packDirty() collects it.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class SynchedEntityData {
    private static final int MAX_ID = 254;
    private static final Map<Class<?>, Integer> LAST_IDS = new HashMap<>();
    private final SyncedDataHolder holder;
    private final EntityDataAccessor<?>[] accessors;
    private final Object[] values;
    private final boolean[] dirtyIds;
    private boolean dirty;

    private SynchedEntityData(SyncedDataHolder holder, EntityDataAccessor<?>[] accessors, Object[] values) {
        this.holder = holder;
        this.accessors = accessors;
        this.values = values;
        this.dirtyIds = new boolean[values.length];
    }

    /** Ids follow on from the nearest superclass that defined any, as each class's fields add to its parent's. */
    public static synchronized <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            Integer last = LAST_IDS.get(c);
            if (last != null) {
                id = last + 1;
                break;
            }
        }
        if (id > MAX_ID) throw new IllegalArgumentException("Data value id is too big with " + id + " (max " + MAX_ID + ")");
        LAST_IDS.put(owner, id);
        return new EntityDataAccessor<>(id, serializer);
    }

    @SuppressWarnings("unchecked")
    public <T> T get(EntityDataAccessor<T> accessor) { return (T) values[index(accessor)]; }

    public <T> void set(EntityDataAccessor<T> accessor, T value) {
        int i = index(accessor);
        if (Objects.equals(values[i], value)) return;
        values[i] = value;
        dirtyIds[i] = true;
        dirty = true;
        holder.onSyncedDataUpdated(accessor);
    }

    public boolean isDirty() { return dirty; }

    /** The fields changed since the last call. */
    public List<EntityDataAccessor<?>> packDirty() {
        // Returns the changed accessors, and an empty list when nothing changed; the game's
        // packDirty returns snapshots of the changed values (id, serializer and value), or null
        // when nothing is dirty.
        List<EntityDataAccessor<?>> out = new ArrayList<>();
        for (int i = 0; i < dirtyIds.length; i++) {
            if (dirtyIds[i]) out.add(accessors[i]);
            dirtyIds[i] = false;
        }
        dirty = false;
        return out;
    }

    private int index(EntityDataAccessor<?> accessor) {
        int id = accessor.id();
        if (id >= accessors.length || accessors[id] == null) throw new IllegalArgumentException("Unknown synced data id " + id + " for " + holder);
        return id;
    }

    public static class Builder {
        private final SyncedDataHolder holder;
        private final EntityDataAccessor<?>[] accessors = new EntityDataAccessor<?>[MAX_ID + 1];
        private final Object[] values = new Object[MAX_ID + 1];

        public Builder(SyncedDataHolder holder) { this.holder = holder; }

        public <T> SynchedEntityData.Builder define(EntityDataAccessor<T> accessor, T value) {
            if (accessors[accessor.id()] != null) throw new IllegalArgumentException("Duplicate synced data id " + accessor.id());
            accessors[accessor.id()] = accessor;
            values[accessor.id()] = value;
            return this;
        }

        public SynchedEntityData build() {
            // Trailing undefined ids are trimmed and gaps are accepted, so an undefined id fails
            // only when get or set reaches it; the game's builder throws at build when any id the
            // class defined was left undefined.
            int n = accessors.length;
            while (n > 0 && accessors[n - 1] == null) n--;
            return new SynchedEntityData(holder, java.util.Arrays.copyOf(accessors, n), java.util.Arrays.copyOf(values, n));
        }
    }
}
