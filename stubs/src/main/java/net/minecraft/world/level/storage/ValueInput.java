// Stand-in for the game's ValueInput (not the game): named values read while loading; missing or mistyped ones fall back.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.Optional;

public interface ValueInput {
    /** Reads the codec's keys at this level; empty when they don't parse. */
    <T> Optional<T> read(MapCodec<T> codec);
    <T> Optional<T> read(String key, Codec<T> codec);
    boolean getBooleanOr(String key, boolean fallback);
    int getIntOr(String key, int fallback);
    float getFloatOr(String key, float fallback);
    double getDoubleOr(String key, double fallback);
    String getStringOr(String key, String fallback);
    ValueInput childOrEmpty(String key);
}
