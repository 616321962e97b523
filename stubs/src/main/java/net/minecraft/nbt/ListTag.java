// Stand-in for the game/loader type net.minecraft.nbt.ListTag: not the game, only the members the mod calls.
package net.minecraft.nbt;

import java.util.AbstractList;

public final class ListTag extends AbstractList<Tag> implements Tag {
    public Tag get(int i) { throw new UnsupportedOperationException(); }
    public ListTag() {}
    public boolean add(Tag p0) { throw new UnsupportedOperationException("stand-in: add"); }
    public ListTag copy() { throw new UnsupportedOperationException("stand-in: copy"); }
    public CompoundTag getCompoundOrEmpty(int p0) { throw new UnsupportedOperationException("stand-in: getCompoundOrEmpty"); }
    public int size() { throw new UnsupportedOperationException("stand-in: size"); }
}
