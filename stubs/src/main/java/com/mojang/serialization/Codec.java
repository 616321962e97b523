// Stand-in for the game's Codec (not the game): writes a value to the plain model of DynamicOps and reads it back.
package com.mojang.serialization;

import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    Codec<Integer> INT = of(v -> v, p -> ((Number) p).intValue());
    Codec<String> STRING = of(v -> v, p -> (String) p);

    Object write(A value);
    /** Throws a RuntimeException when the plain value does not fit. */
    A read(Object plain);

    static <A> Codec<A> of(Function<A, Object> writer, Function<Object, A> reader) {
        return new Codec<>() {
            @Override public Object write(A value) { return writer.apply(value); }
            @Override public A read(Object plain) { return reader.apply(plain); }
        };
    }

    default <T> DataResult<T> encodeStart(DynamicOps<T> ops, A value) { return DataResult.of(() -> ops.create(write(value))); }
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) { return DataResult.of(() -> read(ops.plain(input))); }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.of((value, map) -> map.put(name, write(value)), map -> {
            if (!map.containsKey(name)) throw new IllegalArgumentException("No key " + name);
            return read(map.get(name));
        });
    }

    default <B> Codec<B> xmap(Function<? super A, ? extends B> to, Function<? super B, ? extends A> from) {
        return of(b -> write(from.apply(b)), p -> to.apply(read(p)));
    }

    default Codec<List<A>> listOf() {
        return of(list -> list.stream().map(this::write).toList(), p -> ((List<?>) p).stream().map(this::read).toList());
    }
}
