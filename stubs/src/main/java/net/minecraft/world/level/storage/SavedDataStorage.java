// Stand-in for the game/loader type net.minecraft.world.level.storage.SavedDataStorage: not the game, only the members the mod calls.
package net.minecraft.world.level.storage;

import net.minecraft.world.level.saveddata.SavedDataType;

public class SavedDataStorage {
    public <T> T computeIfAbsent(SavedDataType<T> p0) { throw new UnsupportedOperationException("stand-in: computeIfAbsent"); }
    public <T> void set(SavedDataType<T> p0, T p1) {}
}
