package io.github.belleto.reacademycraft.skill;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * Location Teleport's saved places. They are kept per player in the persistent data, under the
 * {@code PlayerPersisted} tag the loader carries over respawn, as a list {@value #KEY} of compounds
 * {@code {name, dim, x, y, z}}.
 */
public final class LocationTeleport {
    /** The most places a player keeps; LocationList refuses more. */
    private static final int MAX_LOCATIONS = 64;
    private static final String PERSISTED = "PlayerPersisted";
    private static final String KEY = "academy_locations";

    private LocationTeleport() {
    }

    /** One saved place: a name and a position in a dimension. */
    public record Location(String name, Identifier dimension, double x, double y, double z) {
        public static final int MAX_NAME = 64;

        public Location {
            Objects.requireNonNull(dimension, "dimension");
            if (name == null || name.length() > MAX_NAME)
                throw new IllegalArgumentException("Invalid location name");
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
                throw new IllegalArgumentException("Invalid location position");
        }

        public void encode(FriendlyByteBuf b) {
            b.writeUtf(name, MAX_NAME);
            b.writeIdentifier(dimension);
            b.writeDouble(x);
            b.writeDouble(y);
            b.writeDouble(z);
        }

        /** Reads the fields in {@link #encode} order; the constructor refuses bad values. */
        public static Location decode(FriendlyByteBuf b) {
            return new Location(b.readUtf(MAX_NAME), b.readIdentifier(), b.readDouble(), b.readDouble(), b.readDouble());
        }
    }

    /** The player's saved places in saved order; entries that no longer read as a place are skipped. */
    public static List<Location> locations(ServerPlayer player) {
        var out = new ArrayList<Location>();
        for (Tag tag : player.getPersistentData().getCompoundOrEmpty(PERSISTED).getListOrEmpty(KEY)) {
            if (out.size() >= MAX_LOCATIONS) break;
            if (!(tag instanceof CompoundTag entry)) continue;
            Identifier dimension = Identifier.tryParse(entry.getStringOr("dim", ""));
            try {
                if (dimension != null) out.add(new Location(entry.getStringOr("name", ""), dimension,
                        entry.getDoubleOr("x", Double.NaN), entry.getDoubleOr("y", Double.NaN), entry.getDoubleOr("z", Double.NaN)));
            } catch (IllegalArgumentException damaged) {
                // A hand-edited or damaged entry is left in the tag but not offered.
            }
        }
        return out;
    }
}
