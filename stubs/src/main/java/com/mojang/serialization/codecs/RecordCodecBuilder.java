// Stand-in for the game/loader type com.mojang.serialization.codecs.RecordCodecBuilder: not the game, only the members the mod calls.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    public static <O> MapCodec<O> mapCodec(Function<RecordCodecBuilder.Instance<O>,? extends App<RecordCodecBuilder.Mu<O>,O>> p0) { throw new UnsupportedOperationException("stand-in: mapCodec"); }

    public static final class Instance<O> {
        public <T1,T2> RecordCodecBuilder.P2<O,T1,T2> group(RecordCodecBuilder<O,T1> p0, RecordCodecBuilder<O,T2> p1) { throw new UnsupportedOperationException("stand-in: group"); }
    }

    public static class P2<O, T1, T2> {
        public <R> App<RecordCodecBuilder.Mu<O>,R> apply(RecordCodecBuilder.Instance<O> p0, BiFunction<T1,T2,R> p1) { throw new UnsupportedOperationException("stand-in: apply"); }
    }

    public static final class Mu<O> {
    }
}
