/*
 * Lists the add-on skills available for a menu, written as the menu id, a count and one identifier
 * string each. The constructor caps the list at MAX_ID entries and keeps an unmodifiable copy, and
 * decode applies the same cap before reading any entry.
 */
package io.github.belleto.reacademycraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public record DevelopAddonAvailability(int menu, List<Identifier> skills) implements AcademyPayload {
    /**
     * One limit serves twice: the most skills per packet and the most characters per identifier
     * string.
     */
    private static final int MAX_ID = 256;

    public DevelopAddonAvailability {
        if (skills.size() > MAX_ID) throw new IllegalArgumentException("Too many add-on skills");
        skills = List.copyOf(skills);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(menu);
        b.writeVarInt(skills.size());
        for (Identifier id : skills) b.writeUtf(id.toString(), MAX_ID);
    }

    public static DevelopAddonAvailability decode(FriendlyByteBuf b) {
        int menu = b.readVarInt();
        int n = b.readVarInt();
        if (n < 0 || n > MAX_ID) throw new IllegalArgumentException("Too many add-on skills");
        List<Identifier> skills = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            Identifier id = Identifier.tryParse(b.readUtf(MAX_ID));
            if (id == null) throw new IllegalArgumentException("Invalid skill identifier");
            skills.add(id);
        }
        return new DevelopAddonAvailability(menu, skills);
    }
}
