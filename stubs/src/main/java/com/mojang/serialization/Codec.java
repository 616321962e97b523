// Stand-in for the game/loader type com.mojang.serialization.Codec: not the game, only the members the mod calls.
package com.mojang.serialization;


public interface Codec<A> {
    static Codec<Integer> INT = null;
    static Codec<String> STRING = null;
    public default <T> DataResult<T> encodeStart(DynamicOps<T> p0, A p1) { throw new UnsupportedOperationException("stand-in: encodeStart"); }
    public default MapCodec<A> fieldOf(String p0) { throw new UnsupportedOperationException("stand-in: fieldOf"); }
    public default <T> DataResult<A> parse(DynamicOps<T> p0, T p1) { throw new UnsupportedOperationException("stand-in: parse"); }
}
