/*
 * A list of keyed readings, each with a float value and a label, sent as one message: a VarInt
 * count, then a key of up to 256 characters, the value, and a label of up to 64 characters per
 * entry. Construction keeps at most the first 256 entries as an immutable copy. Decode rejects
 * larger counts and clamps each value into 0..1.
 */
package io.github.belleto.reacademycraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

public record VectorAnalysisSync(List<VectorAnalysisSync.Entry> entries) implements AcademyPayload {
    public record Entry(String key, float value, String label) {}
    public static final int MAX_ENTRIES = 256;

    public VectorAnalysisSync {
        // Truncating here instead of throwing means encode never writes more entries than decode
        // accepts. List.copyOf also throws on a null element.
        entries = List.copyOf(entries.size() > MAX_ENTRIES ? entries.subList(0, MAX_ENTRIES) : entries);
    }

    @Override public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(this.entries.size());
        for (var entry : this.entries) {
            buffer.writeUtf(entry.key(), 256);
            buffer.writeFloat(entry.value());
            buffer.writeUtf(entry.label(), 64);
        }
    }

    public static VectorAnalysisSync decode(FriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("Too many analysis entries: " + size);
        var entries = new ArrayList<Entry>(size);
        for (int i = 0; i < size; i++) {
            String key = buffer.readUtf(256);
            float value = buffer.readFloat();
            String label = buffer.readUtf(64);
            // Non-finite values (NaN and the infinities) become 0, and other values are clamped:
            // 1.7 becomes 1.0 and -0.2 becomes 0.0.
            entries.add(new Entry(key, Float.isFinite(value) ? Math.max(0.0F, Math.min(1.0F, value)) : 0.0F, label));
        }
        return new VectorAnalysisSync(entries);
    }
}
