// Stand-in for the game/loader type com.mojang.serialization.DataResult: not the game, only the members the mod calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;

public interface DataResult<R> {
    public default R getOrThrow() { throw new UnsupportedOperationException("stand-in: getOrThrow"); }
    public default Optional<R> result() { throw new UnsupportedOperationException("stand-in: result"); }
    public default Optional<R> resultOrPartial(Consumer<String> p0) { throw new UnsupportedOperationException("stand-in: resultOrPartial"); }
}
