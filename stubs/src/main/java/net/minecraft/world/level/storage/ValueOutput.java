// Stand-in for the game's ValueOutput (not the game): named values written while saving; TagValueOutput builds a CompoundTag.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

public interface ValueOutput {
    void putBoolean(String key, boolean value);
    void putInt(String key, int value);
    void putFloat(String key, float value);
    void putDouble(String key, double value);
    void putString(String key, String value);
    <T> void store(String key, Codec<T> codec, T value);
    /** Writes the codec's keys at this level. */
    <T> void store(MapCodec<T> codec, T value);
    ValueOutput child(String key);
}
