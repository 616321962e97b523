/*
 * Sends a player's Location Teleport locations to that player as a count followed by each
 * location's own encoding. The constructor caps the list at 64 and stores an immutable copy.
 * decode reads the count, checks the same cap and rebuilds the list through the constructor.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.LocationTeleport;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Location Teleport locations of a player, at most 64. */
public record LocationList(List<LocationTeleport.Location> locations) implements AcademyPayload {

    public LocationList {
        if (locations.size() > 64) {
            throw new IllegalArgumentException("Too many locations");
        }
        locations = List.copyOf(locations);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(locations.size());
        for (LocationTeleport.Location location : locations) {
            location.encode(b);
        }
    }

    public static LocationList decode(FriendlyByteBuf b) {
        int size = b.readVarInt();
        // Checking before allocation keeps a negative or oversized count from sizing the list or
        // driving the loop.
        if (size < 0 || size > 64) {
            throw new IllegalArgumentException("Too many locations");
        }
        List<LocationTeleport.Location> locations = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            locations.add(LocationTeleport.Location.decode(b));
        }
        return new LocationList(locations);
    }

    static void send(ServerPlayer player) {
        // A player without a connection is sent nothing.
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player,
                    new LocationList(LocationTeleport.locations(player)));
        }
    }
}
