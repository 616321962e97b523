// Stand-in for the game/loader type com.mojang.serialization.MapCodec: not the game, only the members the mod calls.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> p0) { throw new UnsupportedOperationException("stand-in: assumeMapUnsafe"); }
    public <O> RecordCodecBuilder<O,A> forGetter(Function<O,A> p0) { throw new UnsupportedOperationException("stand-in: forGetter"); }
}
