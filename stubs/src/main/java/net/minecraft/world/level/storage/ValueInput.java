// Stand-in for the game/loader type net.minecraft.world.level.storage.ValueInput: not the game, only the members the mod calls.
package net.minecraft.world.level.storage;

import com.mojang.serialization.MapCodec;
import java.util.Optional;

public interface ValueInput {
    public default <T> Optional<T> read(MapCodec<T> p0) { throw new UnsupportedOperationException("stand-in: read"); }
}
