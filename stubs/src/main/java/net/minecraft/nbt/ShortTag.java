// Stand-in for the game's ShortTag (not the game): an immutable short NBT value.
package net.minecraft.nbt;

public record ShortTag(short value) implements NumericTag {
    @Override public byte getId() { return TAG_SHORT; }
    @Override public ShortTag copy() { return this; }
    @Override public Number box() { return value; }
}
