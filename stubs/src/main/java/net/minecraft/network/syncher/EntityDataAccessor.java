// Stand-in for the game/loader type net.minecraft.network.syncher.EntityDataAccessor: not the game, only the members the mod calls.
package net.minecraft.network.syncher;


public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
    public boolean equals(Object p0) { return false; }
}
