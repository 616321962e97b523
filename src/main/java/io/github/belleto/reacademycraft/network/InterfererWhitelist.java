/*
 * Replaces the name whitelist of one ability interferer menu, identified by its container id. The
 * constructor allows at most 64 names of at most 64 characters each and stores an immutable copy;
 * decode also passes through these checks. handle applies the list on the server and accept
 * applies it on the client, each only when the player's open menu has that id.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.world.menu.AbilityInterfererMenu;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/** Replaces the whole whitelist of the open interferer menu with the matching container id. */
public record InterfererWhitelist(int containerId, List<String> names)
        implements AcademyPayload {

    public InterfererWhitelist {
        Objects.requireNonNull(names);
        if (names.size() > 64) {
            throw new IllegalArgumentException("Too many names");
        }
        for (String name : names) {
            if (name == null || name.length() > 64) {
                throw new IllegalArgumentException("Invalid name");
            }
        }
        // The copy keeps later changes to the caller's list out of the payload.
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

    public static InterfererWhitelist decode(FriendlyByteBuf b) {
        int containerId = b.readVarInt();
        int count = b.readVarInt();
        // The count is checked before the list is allocated, so a negative or huge count fails
        // without reading any names.
        if (count < 0 || count > 64) {
            throw new DecoderException("Too many names");
        }
        List<String> names = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            names.add(b.readUtf(64));
        }
        return new InterfererWhitelist(containerId, names);
    }

    public void handle(ServerPlayer player) {
        // A packet for a menu that has since closed or been replaced carries a different id and is
        // ignored.
        if (player != null
                && player.containerMenu instanceof AbilityInterfererMenu menu
                && menu.containerId == this.containerId) {
            menu.setWhitelist(player, names);
        }
    }

    public void accept(Player player) {
        if (player != null
                && player.containerMenu instanceof AbilityInterfererMenu menu
                && menu.containerId == this.containerId) {
            menu.acceptWhitelist(names);
        }
    }

}
