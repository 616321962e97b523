// Stand-in for the game's DynamicOps (not the game): converts a format T to and from the plain Java model codecs work on
// (Number, Boolean, String, List, Map<String, ?>, byte[]/int[]/long[]).
package com.mojang.serialization;

public interface DynamicOps<T> {
    T create(Object plain);
    Object plain(T value);
}
