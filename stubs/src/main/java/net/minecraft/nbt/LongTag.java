// Stand-in for the game's LongTag (not the game): an immutable long NBT value.
package net.minecraft.nbt;

public record LongTag(long value) implements NumericTag {
    @Override public byte getId() { return TAG_LONG; }
    @Override public LongTag copy() { return this; }
    @Override public Number box() { return value; }
}
