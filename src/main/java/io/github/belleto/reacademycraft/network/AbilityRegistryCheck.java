/*
 * Carries a list of ability registry entry strings over the network and checks it both when it is
 * built and when it is decoded. The constructor rejects more than MAX_ENTRIES entries, or any
 * empty or over-long entry, and then keeps an unmodifiable copy. encode writes a count followed by
 * each string, and decode reads them back in the same order.
 */
package io.github.belleto.reacademycraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Summary of the ability registry entries, sent for comparison. */
public record AbilityRegistryCheck(List<String> entries) implements AcademyPayload {
    public static final int MAX_ENTRIES = 4096;
    public static final int MAX_ENTRY = 600;

    public AbilityRegistryCheck {
        if (entries.size() > MAX_ENTRIES || entries.stream().anyMatch(e -> e.isEmpty() || e.length() > MAX_ENTRY)) {
            throw new IllegalArgumentException("Invalid ability registry summary");
        }
        entries = List.copyOf(entries);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(entries.size());
        for (var entry : entries) buffer.writeUtf(entry, MAX_ENTRY);
    }

    public static AbilityRegistryCheck decode(FriendlyByteBuf buffer) {
        int size = buffer.readVarInt();
        // The count is checked before the ArrayList is allocated, so a bad count cannot size a
        // huge list.
        if (size < 0 || size > MAX_ENTRIES) throw new IllegalArgumentException("Invalid ability registry summary");
        var entries = new ArrayList<String>(size);
        // Each string read is limited to MAX_ENTRY characters, the same limit encode uses.
        for (int i = 0; i < size; i++) entries.add(buffer.readUtf(MAX_ENTRY));
        return new AbilityRegistryCheck(entries);
    }
}
