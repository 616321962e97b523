/*
 * Sends the whitelist of an open interferer menu from server to client, tagged with the menu's
 * container id. The constructor stores an immutable copy of the names, and decode bounds the count
 * before it reads any names.
 */
package io.github.belleto.reacademycraft.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The whitelist of the open interferer menu with this container id, server to client; the mirror of {@link InterfererWhitelist}. */
public record InterfererWhitelistSync(int containerId, List<String> names) implements AcademyPayload {
    /** The same limits as {@link InterfererWhitelist}: at most 64 names of at most 64 characters. */
    public InterfererWhitelistSync {
        Objects.requireNonNull(names);
        // A null name, or one longer than 64 characters, rejects the whole list; this matches the
        // 64-character writeUtf limit in encode.
        if (names.size() > 64 || names.stream().anyMatch(name -> name == null || name.length() > 64)) {
            throw new IllegalArgumentException("Invalid whitelist");
        }
        // Because of the copy, later changes to the caller's list do not alter the packet, and the
        // stored list cannot be modified.
        names = List.copyOf(names);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(containerId);
        b.writeVarInt(names.size());
        for (String name : names) {
            b.writeUtf(name, 64);
        }
    }

    public static InterfererWhitelistSync decode(FriendlyByteBuf b) {
        int containerId = b.readVarInt();
        int count = b.readVarInt();
        // Bounded before the list is allocated.
        if (count < 0 || count > 64) {
            // A negative count from a corrupt VarInt would make the ArrayList constructor throw.
            // Checking first turns both that case and an oversize count into a DecoderException.
            throw new DecoderException("Too many names");
        }
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            names.add(b.readUtf(64));
        }
        return new InterfererWhitelistSync(containerId, names);
    }

    public static void send(ServerPlayer player, int containerId, List<String> names) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player, new InterfererWhitelistSync(containerId, names));
        }
    }
}
