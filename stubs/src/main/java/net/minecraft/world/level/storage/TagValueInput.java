// Stand-in for the game's TagValueInput (not the game): a ValueInput over a CompoundTag; parse failures are reported.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import java.util.Map;
import java.util.Optional;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.ProblemReporter;

public class TagValueInput implements ValueInput {
    private final ProblemReporter reporter;
    private final DynamicOps<Tag> ops;
    private final CompoundTag tag;

    private TagValueInput(ProblemReporter reporter, DynamicOps<Tag> ops, CompoundTag tag) {
        this.reporter = reporter;
        this.ops = ops;
        this.tag = tag;
    }

    public static ValueInput create(ProblemReporter reporter, HolderLookup.Provider registries, CompoundTag tag) {
        return new TagValueInput(reporter, registries.createSerializationContext(NbtOps.INSTANCE), tag);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> Optional<T> read(MapCodec<T> codec) {
        try {
            return Optional.of(codec.decode((Map<String, ?>) ops.plain(tag)));
        } catch (RuntimeException e) {
            reporter.report("Failed to decode " + tag + ": " + e.getMessage());
            return Optional.empty();
        }
    }

    @Override
    public <T> Optional<T> read(String key, Codec<T> codec) {
        Tag value = tag.get(key);
        return value == null ? Optional.empty() : codec.parse(ops, value).resultOrPartial(e -> reporter.report("Failed to decode " + key + ": " + e));
    }

    @Override public boolean getBooleanOr(String key, boolean fallback) { return tag.getBooleanOr(key, fallback); }
    @Override public int getIntOr(String key, int fallback) { return tag.getIntOr(key, fallback); }
    @Override public float getFloatOr(String key, float fallback) { return tag.getFloatOr(key, fallback); }
    @Override public double getDoubleOr(String key, double fallback) { return tag.getDoubleOr(key, fallback); }
    @Override public String getStringOr(String key, String fallback) { return tag.getStringOr(key, fallback); }
    /**
     * The game gives the child a reporter scoped to this key, so its problems name their field
     * path; this stub passes the same reporter unchanged.
     */
    @Override public ValueInput childOrEmpty(String key) { return new TagValueInput(reporter, ops, tag.getCompoundOrEmpty(key)); }
}
