// Stand-in for the game's RecordCodecBuilder (not the game): builds a map codec from fields with getters and a constructor.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.kinds.App;
import com.mojang.serialization.MapCodec;
import java.util.function.BiFunction;
import java.util.function.Function;

public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    public RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    @SuppressWarnings("unchecked")
    public static <O> MapCodec<O> mapCodec(Function<RecordCodecBuilder.Instance<O>, ? extends App<RecordCodecBuilder.Mu<O>, O>> builder) {
        return ((RecordCodecBuilder<O, O>) builder.apply(new Instance<>())).codec;
    }

    public static final class Instance<O> {
        /**
         * Only two-field groups exist here, while the library's Instance offers group for one up
         * to sixteen fields.
         */
        public <T1, T2> RecordCodecBuilder.P2<O, T1, T2> group(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) { return new P2<>(f1, f2); }
    }

    public static class P2<O, T1, T2> {
        private final RecordCodecBuilder<O, T1> f1;
        private final RecordCodecBuilder<O, T2> f2;

        P2(RecordCodecBuilder<O, T1> f1, RecordCodecBuilder<O, T2> f2) {
            this.f1 = f1;
            this.f2 = f2;
        }

        @SuppressWarnings("unchecked")
        public <R> App<RecordCodecBuilder.Mu<O>, R> apply(RecordCodecBuilder.Instance<O> instance, BiFunction<T1, T2, R> constructor) {
            // Only reached for R == O (the record being built), so the value can be read back through the getters.
            return new RecordCodecBuilder<O, R>(null, MapCodec.of((value, map) -> {
                f1.codec.encode(f1.getter.apply((O) value), map);
                f2.codec.encode(f2.getter.apply((O) value), map);
            }, map -> constructor.apply(f1.codec.decode(map), f2.codec.decode(map))));
        }
    }

    public static final class Mu<O> {
    }
}
