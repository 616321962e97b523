// Stand-in for the game/loader type net.minecraft.nbt.NbtIo: not the game, only the members the mod calls.
package net.minecraft.nbt;

import java.nio.file.Path;

public class NbtIo {
    public static CompoundTag readCompressed(Path p0, NbtAccounter p1) { throw new UnsupportedOperationException("stand-in: readCompressed"); }
    public static void writeCompressed(CompoundTag p0, Path p1) {}
}
