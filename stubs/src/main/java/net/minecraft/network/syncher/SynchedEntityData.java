// Stand-in for the game/loader type net.minecraft.network.syncher.SynchedEntityData: not the game, only the members the mod calls.
package net.minecraft.network.syncher;


public class SynchedEntityData {
    public static <T> EntityDataAccessor<T> defineId(Class<? extends SyncedDataHolder> p0, EntityDataSerializer<T> p1) { throw new UnsupportedOperationException("stand-in: defineId"); }
    public <T> T get(EntityDataAccessor<T> p0) { throw new UnsupportedOperationException("stand-in: get"); }
    public <T> void set(EntityDataAccessor<T> p0, T p1) {}

    public static class Builder {
        public <T> SynchedEntityData.Builder define(EntityDataAccessor<T> p0, T p1) { throw new UnsupportedOperationException("stand-in: define"); }
    }
}
