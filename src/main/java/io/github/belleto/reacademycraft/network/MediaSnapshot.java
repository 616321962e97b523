/*
 * Sends the ordered list of media track ids in the player's terminal, capped at 64 and stored as
 * an immutable copy. decode checks the count before it allocates the list.
 */
package io.github.belleto.reacademycraft.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** The media tracks in the player's terminal, in the order they were added. */
public record MediaSnapshot(List<Identifier> media) implements AcademyPayload {
    public static final int MAX = 64;

    public MediaSnapshot {
        // The sending side also refuses more than MAX tracks, so any snapshot that encodes will
        // also decode.
        if (media.size() > MAX) throw new IllegalArgumentException("Too many tracks");
        media = List.copyOf(media);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(media.size());
        for (Identifier id : media) b.writeIdentifier(id);
    }

    public static MediaSnapshot decode(FriendlyByteBuf b) {
        int count = b.readVarInt();
        // Bounded before the list is allocated.
        if (count < 0 || count > MAX) throw new DecoderException("Too many tracks");
        List<Identifier> media = new ArrayList<>(count);
        // Tracks are read back in the order they were written, so the list keeps its order.
        for (int i = 0; i < count; i++) media.add(b.readIdentifier());
        return new MediaSnapshot(media);
    }
}
