/*
 * A request from the location screen, carrying an action code and a place index. handle runs the
 * action through LocationTeleport, shows any refusal message, and always replies with the current
 * place list.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.LocationTeleport;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * A request of the location screen: list the saved places, save the player's position, delete or
 * teleport to the place at {@code index}. Every request is answered with the fresh {@link LocationList}.
 */
public record LocationRequest(int action, int index) implements AcademyPayload {
    public static final int LIST = 0, SAVE = 1, DELETE = 2, TELEPORT = 3;

    public LocationRequest {
        // Index -1 passes this check and fits in the signed byte that encode writes. LIST and SAVE
        // never look at the index.
        if (action < LIST || action > TELEPORT || index < -1 || index >= 64) {
            throw new IllegalArgumentException("Invalid location request");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeByte(action);
        b.writeByte(index);
    }

    public static LocationRequest decode(FriendlyByteBuf b) {
        return new LocationRequest(b.readByte(), b.readByte());
    }

    public void handle(@Nullable ServerPlayer player) {
        if (player == null) return;
        String refused = switch (action) {
            case SAVE -> LocationTeleport.save(player);
            case DELETE -> LocationTeleport.delete(player, index);
            case TELEPORT -> LocationTeleport.teleport(player, index);
            // LIST does nothing here and gets only the list sent below. An empty string from an
            // action means it was not refused.
            default -> "";
        };
        if (!refused.isEmpty()) player.sendSystemMessage(Component.translatable(refused), true);
        LocationList.send(player);
    }
}
