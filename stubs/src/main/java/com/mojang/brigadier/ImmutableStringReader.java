// Stand-in for the game library's ImmutableStringReader (not the library): read-only view of a command line.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    boolean canRead();
}
