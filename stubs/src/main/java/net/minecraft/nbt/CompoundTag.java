// Stand-in for the game's CompoundTag (not the game): an ordered string-to-tag map; the typed getters fall back when a
// key is missing or holds another type.
package net.minecraft.nbt;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class CompoundTag implements Tag {
    public static final Codec<CompoundTag> CODEC = Codec.of(NbtOps.INSTANCE::plain, plain -> (CompoundTag) NbtOps.INSTANCE.create(plain));
    /**
     * Tags keep insertion order here, so toString and NbtOps.plain follow put order; the game's
     * CompoundTag uses a HashMap, without that order.
     */
    final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    @Override public byte getId() { return TAG_COMPOUND; }

    @Override public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    public boolean contains(String key) { return tags.containsKey(key); }
    public Tag get(String key) { return tags.get(key); }
    public boolean isEmpty() { return tags.isEmpty(); }
    public void remove(String key) { tags.remove(key); }

    public Tag put(String key, Tag value) {
        if (value == null) throw new NullPointerException("Invalid null NBT value with key " + key);
        return tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) { put(key, new ByteTag((byte) (value ? 1 : 0))); }
    public void putInt(String key, int value) { put(key, new IntTag(value)); }
    public void putLong(String key, long value) { put(key, new LongTag(value)); }
    public void putFloat(String key, float value) { put(key, new FloatTag(value)); }
    public void putDouble(String key, double value) { put(key, new DoubleTag(value)); }
    public void putString(String key, String value) { put(key, new StringTag(value)); }

    private Number number(String key) { return tags.get(key) instanceof NumericTag n ? n.box() : null; }

    public boolean getBooleanOr(String key, boolean fallback) { Number n = number(key); return n == null ? fallback : n.byteValue() != 0; }
    /**
     * A float or double tag is narrowed by Number.intValue, which truncates toward zero (-1.5
     * gives -1); the game's FloatTag and DoubleTag floor instead (-2).
     */
    public int getIntOr(String key, int fallback) { Number n = number(key); return n == null ? fallback : n.intValue(); }
    public long getLongOr(String key, long fallback) { Number n = number(key); return n == null ? fallback : n.longValue(); }
    public float getFloatOr(String key, float fallback) { Number n = number(key); return n == null ? fallback : n.floatValue(); }
    public double getDoubleOr(String key, double fallback) { Number n = number(key); return n == null ? fallback : n.doubleValue(); }
    public String getStringOr(String key, String fallback) { return tags.get(key) instanceof StringTag s ? s.value() : fallback; }
    public CompoundTag getCompoundOrEmpty(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }
    public ListTag getListOrEmpty(String key) { return tags.get(key) instanceof ListTag l ? l : new ListTag(); }

    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag tag = tags.get(key);
        return tag == null ? Optional.empty() : codec.parse(NbtOps.INSTANCE, tag).result();
    }

    /** A value the codec cannot encode is left out. */
    public <T> void store(String key, Codec<T> codec, T value) {
        codec.encodeStart(NbtOps.INSTANCE, value).result().ifPresent(tag -> put(key, tag));
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && tags.equals(c.tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    @Override public String toString() { return tags.toString(); }
}
