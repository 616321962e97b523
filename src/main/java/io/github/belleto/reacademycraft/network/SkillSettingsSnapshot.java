/*
 * Carries a player's full set of setting values, as identifiers mapped to short strings, or a flag
 * saying they could not be read. The compact constructor checks and freezes the map. Encode writes
 * the readable flag, a count, then each identifier and value as strings in map order. Decode reads
 * them back and passes the result through the same constructor checks.
 */
package io.github.belleto.reacademycraft.network;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Payload d'un état complet des réglages, ou impossibilité de le lire. */
public record SkillSettingsSnapshot(boolean readable, Map<Identifier, String> values) implements AcademyPayload {
    /**
     * Caps the entry count. The constructor enforces it, and decode checks it before reading any
     * entry.
     */
    private static final int MAX_ENTRIES = 64;
    /**
     * Maximum length of an identifier's string form. The same bound limits readUtf on decode.
     */
    private static final int MAX_ID = 64;

    public SkillSettingsSnapshot {
        // An unreadable snapshot must carry an empty map, so (false, empty) is the only unreadable
        // value.
        if (values == null || values.size() > MAX_ENTRIES || (!readable && !values.isEmpty())) {
            throw new IllegalArgumentException("Invalid settings snapshot");
        }
        for (var entry : values.entrySet()) {
            // Each value must have 1 to 16 characters, which matches the string limit used on the
            // wire.
            if (entry.getKey().toString().length() > MAX_ID || entry.getValue() == null
                    || entry.getValue().isEmpty() || entry.getValue().length() > 16) {
                throw new IllegalArgumentException("Invalid settings snapshot entry");
            }
        }
        // The LinkedHashMap copy keeps insertion order, so encode writes entries in the order they
        // were given, and the wrapper blocks later edits.
        values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(readable);
        buffer.writeVarInt(values.size());
        for (var entry : values.entrySet()) {
            buffer.writeUtf(entry.getKey().toString(), MAX_ID);
            buffer.writeUtf(entry.getValue(), 16);
        }
    }

    public static SkillSettingsSnapshot decode(FriendlyByteBuf buffer) {
        boolean readable = buffer.readBoolean();
        int count = buffer.readVarInt();
        if (count < 0 || count > MAX_ENTRIES) throw new IllegalArgumentException("Invalid settings snapshot size");
        var values = new LinkedHashMap<Identifier, String>();
        for (int i = 0; i < count; i++) {
            Identifier id = Identifier.tryParse(buffer.readUtf(MAX_ID));
            // put returns the previous value, so a repeated identifier gives non-null and is
            // rejected rather than overwriting the earlier entry.
            if (id == null || values.put(id, buffer.readUtf(16)) != null) {
                throw new IllegalArgumentException("Invalid or duplicated setting identifier");
            }
        }
        return new SkillSettingsSnapshot(readable, values);
    }
}
