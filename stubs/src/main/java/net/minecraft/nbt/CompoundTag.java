// Stand-in for the game/loader type net.minecraft.nbt.CompoundTag: not the game, only the members the mod calls.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.Optional;

public final class CompoundTag implements Tag {
    public CompoundTag() {}
    public static Codec<CompoundTag> CODEC = null;
    public boolean contains(String p0) { throw new UnsupportedOperationException("stand-in: contains"); }
    public CompoundTag copy() { throw new UnsupportedOperationException("stand-in: copy"); }
    public Tag get(String p0) { throw new UnsupportedOperationException("stand-in: get"); }
    public boolean getBooleanOr(String p0, boolean p1) { throw new UnsupportedOperationException("stand-in: getBooleanOr"); }
    public CompoundTag getCompoundOrEmpty(String p0) { throw new UnsupportedOperationException("stand-in: getCompoundOrEmpty"); }
    public float getFloatOr(String p0, float p1) { throw new UnsupportedOperationException("stand-in: getFloatOr"); }
    public int getIntOr(String p0, int p1) { throw new UnsupportedOperationException("stand-in: getIntOr"); }
    public ListTag getListOrEmpty(String p0) { throw new UnsupportedOperationException("stand-in: getListOrEmpty"); }
    public String getStringOr(String p0, String p1) { throw new UnsupportedOperationException("stand-in: getStringOr"); }
    public boolean isEmpty() { throw new UnsupportedOperationException("stand-in: isEmpty"); }
    public Tag put(String p0, Tag p1) { throw new UnsupportedOperationException("stand-in: put"); }
    public void putBoolean(String p0, boolean p1) {}
    public void putFloat(String p0, float p1) {}
    public void putInt(String p0, int p1) {}
    public void putString(String p0, String p1) {}
    public <T> Optional<T> read(String p0, Codec<T> p1) { throw new UnsupportedOperationException("stand-in: read"); }
    public void remove(String p0) {}
    public <T> void store(String p0, Codec<T> p1, T p2) {}
}
