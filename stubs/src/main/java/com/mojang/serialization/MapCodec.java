// Stand-in for the game's MapCodec (not the game): reads and writes some keys of a map in the plain model.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

public abstract class MapCodec<A> {
    public abstract void encode(A value, Map<String, Object> into);
    public abstract A decode(Map<String, ?> from);

    public static <A> MapCodec<A> of(BiConsumer<A, Map<String, Object>> encoder, Function<Map<String, ?>, A> decoder) {
        return new MapCodec<>() {
            @Override public void encode(A value, Map<String, Object> into) { encoder.accept(value, into); }
            @Override public A decode(Map<String, ?> from) { return decoder.apply(from); }
        };
    }

    /** Treats a codec that writes maps as a map codec over the whole map. */
    @SuppressWarnings("unchecked")
    public static <A> MapCodec<A> assumeMapUnsafe(Codec<A> codec) {
        return of((value, into) -> into.putAll((Map<String, ?>) codec.write(value)), codec::read);
    }

    @SuppressWarnings("unchecked")
    public Codec<A> codec() {
        return Codec.of(value -> {
            Map<String, Object> map = new LinkedHashMap<>();
            encode(value, map);
            return map;
        }, plain -> decode((Map<String, ?>) plain));
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) { return new RecordCodecBuilder<>(getter, this); }
}
