// Stand-in for the game's ByteTag (not the game): an immutable byte NBT value.
package net.minecraft.nbt;

public record ByteTag(byte value) implements NumericTag {
    @Override public byte getId() { return TAG_BYTE; }
    @Override public ByteTag copy() { return this; }
    @Override public Number box() { return value; }
}
