// Stand-in for the game's FloatTag (not the game): an immutable float NBT value.
package net.minecraft.nbt;

public record FloatTag(float value) implements NumericTag {
    @Override public byte getId() { return TAG_FLOAT; }
    @Override public FloatTag copy() { return this; }
    @Override public Number box() { return value; }
}
