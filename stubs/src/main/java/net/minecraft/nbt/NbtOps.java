// Stand-in for the game's NbtOps (not the game): maps tags to and from the plain model codecs use.
package net.minecraft.nbt;

import com.mojang.serialization.DynamicOps;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps INSTANCE = new NbtOps();

    @Override
    public Tag create(Object plain) {
        return switch (plain) {
            case Tag t -> t;
            case Boolean b -> new ByteTag((byte) (b ? 1 : 0));
            case Byte b -> new ByteTag(b);
            case Short s -> new ShortTag(s);
            case Integer i -> new IntTag(i);
            case Long l -> new LongTag(l);
            case Float f -> new FloatTag(f);
            case Double d -> new DoubleTag(d);
            case String s -> new StringTag(s);
            case byte[] a -> new ByteArrayTag(a.clone());
            case int[] a -> new IntArrayTag(a.clone());
            case long[] a -> new LongArrayTag(a.clone());
            case List<?> l -> {
                ListTag list = new ListTag();
                for (Object e : l) list.add(create(e));
                yield list;
            }
            case Map<?, ?> m -> {
                CompoundTag tag = new CompoundTag();
                m.forEach((k, v) -> tag.put((String) k, create(v)));
                yield tag;
            }
            default -> throw new IllegalArgumentException("Not an NBT value: " + plain);
        };
    }

    @Override
    public Object plain(Tag tag) {
        return switch (tag) {
            case NumericTag n -> n.box();
            case StringTag s -> s.value();
            case ByteArrayTag a -> a.value().clone();
            case IntArrayTag a -> a.value().clone();
            case LongArrayTag a -> a.value().clone();
            case ListTag l -> l.stream().map(this::plain).toList();
            case CompoundTag c -> {
                Map<String, Object> map = new LinkedHashMap<>();
                c.tags.forEach((k, v) -> map.put(k, plain(v)));
                yield map;
            }
            default -> throw new IllegalArgumentException("Unknown tag " + tag);
        };
    }
}
