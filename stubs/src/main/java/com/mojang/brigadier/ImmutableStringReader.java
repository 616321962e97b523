// Stand-in for the game/loader type com.mojang.brigadier.ImmutableStringReader: not the game, only the members the mod calls.
package com.mojang.brigadier;


public interface ImmutableStringReader {
    public default boolean canRead() { throw new UnsupportedOperationException("stand-in: canRead"); }
    public default String getString() { throw new UnsupportedOperationException("stand-in: getString"); }
}
