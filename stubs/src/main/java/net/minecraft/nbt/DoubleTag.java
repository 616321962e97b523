// Stand-in for the game's DoubleTag (not the game): an immutable double NBT value.
package net.minecraft.nbt;

public record DoubleTag(double value) implements NumericTag {
    @Override public byte getId() { return TAG_DOUBLE; }
    @Override public DoubleTag copy() { return this; }
    @Override public Number box() { return value; }
}
