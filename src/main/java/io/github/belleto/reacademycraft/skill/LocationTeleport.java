/*
 * Keeps a player's saved places as NBT entries in persistent data and turns them into Location
 * records when read, passing over entries that fail to read. Callers address places by index into
 * the readable list that locations returns. raw maps that index back to a position in the stored
 * tag list, so delete and teleport act on the entry the player saw even when damaged entries sit
 * between. save and delete write the whole list back through store. teleport runs the cast checks,
 * loads the destination, fits the body there, then charges by distance through
 * TeleporterCasts.jump.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * Location Teleport: saved places, and the instant teleport to one of them, reached through the
 * location screen ({@code LocationRequest}). The places are kept per player in the persistent data,
 * under the {@code PlayerPersisted} tag the loader carries over respawn, as a list {@value #KEY} of
 * compounds {@code {name, dim, x, y, z}}.
 */
public final class LocationTeleport {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "location_teleport");
    /** Proficiency per teleport. */
    public static final float GAIN = 0.003F;
    /** The most places a player keeps; LocationList refuses more. */
    private static final int MAX_LOCATIONS = 64;
    private static final String PERSISTED = "PlayerPersisted";
    private static final String KEY = "academy_locations";
    /** Blocks past which a longer teleport adds no more overload. */
    private static final double OVERLOAD_BLOCKS = 1000;

    private LocationTeleport() {
    }

    /** One saved place: a name and a position in a dimension. */
    public record Location(String name, Identifier dimension, double x, double y, double z) {
        public static final int MAX_NAME = 64;

        /**
         * Every construction path, decode and read included, passes these checks, so a Location
         * never has a null dimension, a null or over-long name, or a NaN or infinite coordinate.
         */
        public Location {
            Objects.requireNonNull(dimension, "dimension");
            if (name == null || name.length() > MAX_NAME)
                throw new IllegalArgumentException("Invalid location name");
            if (!Double.isFinite(x) || !Double.isFinite(y) || !Double.isFinite(z))
                throw new IllegalArgumentException("Invalid location position");
        }

        public void encode(FriendlyByteBuf b) {
            // The name is written with the same MAX_NAME limit decode reads it back with.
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
        for (Tag tag : stored(player)) {
            // The list stops at MAX_LOCATIONS readable places, matching the limit raw walks to.
            if (out.size() >= MAX_LOCATIONS) break;
            Location location = read(tag);
            if (location != null) out.add(location);
        }
        return out;
    }

    /** CP of a teleport over {@code distance} blocks: 200 → 100, plus 1 → 0.5 per block. */
    public static float consumption(float p, double distance) {
        // At p=1 over 50 blocks this gives 100 + 50 × 0.5 = 125 CP; unlike overload, the per-block
        // part has no cap.
        return ArcGen.lerp(200, 100, p) + (float) distance * ArcGen.lerp(1, 0.5F, p);
    }

    /** Overload of a teleport: 80 → 50, plus 0.1 → 0.05 per block of the first {@value #OVERLOAD_BLOCKS}. */
    public static float overload(float p, double distance) {
        // At p=0 over 3000 blocks this gives 80 + 1000 × 0.1 = 180, the same as over 1000 blocks.
        return ArcGen.lerp(80, 50, p) + (float) Math.min(distance, OVERLOAD_BLOCKS) * ArcGen.lerp(0.1F, 0.05F, p);
    }

    /** Cooldown in ticks (100 → 40). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(100, 40, p));
    }

    /** Saves the player's position, named after its block, as the last place; "" or the refusal key. */
    public static String save(ServerPlayer player) {
        if (!learned(player)) return "academy.cast.unlearned";
        // The count is of readable places, so damaged entries stay in the list but do not use up
        // the limit.
        if (locations(player).size() >= MAX_LOCATIONS) return "academy.location.full";
        ListTag list = stored(player);
        BlockPos at = player.blockPosition();
        CompoundTag entry = new CompoundTag();
        // The name is the block coordinates, for example "12, 64, -30", while x, y and z keep the
        // exact player position.
        entry.putString("name", at.getX() + ", " + at.getY() + ", " + at.getZ());
        // The dimension is stored as text and parsed back with tryParse in read.
        entry.putString("dim", player.level().dimension().identifier().toString());
        entry.putDouble("x", player.getX());
        entry.putDouble("y", player.getY());
        entry.putDouble("z", player.getZ());
        list.add(entry);
        // store puts both the list and the PlayerPersisted compound back into persistent data.
        store(player, list);
        return "";
    }

    /** Deletes the place at {@code index} of {@link #locations}; "" or the refusal key. */
    public static String delete(ServerPlayer player, int index) {
        if (!learned(player)) return "academy.cast.unlearned";
        ListTag list = stored(player);
        // index counts readable places only; raw turns it into the position in the stored list.
        int raw = raw(list, index);
        if (raw < 0) return "academy.location.missing";
        list.remove(raw);
        store(player, list);
        return "";
    }

    /**
     * Casts Location Teleport to the place at {@code index}: the start checks, same dimension only,
     * a destination the body fits in, then CP and overload by the distance. "" or the refusal key.
     */
    public static String teleport(ServerPlayer player, int index) {
        PlayerAbilityData data = TeleporterCasts.data(player);
        if (data == null) return "academy.cast.unlearned";
        String refused = TeleporterCasts.refusal(player, data, ID, true, false);
        if (!refused.isEmpty()) return refused;
        int raw = raw(stored(player), index);
        if (raw < 0) return "academy.location.missing";
        // raw only returns positions that read as a place, so read gives a place here.
        Location place = read(stored(player).get(raw));
        // Teleports between dimensions are refused.
        if (!place.dimension().equals(player.level().dimension().identifier())) return "academy.cast.dimension";
        Vec3 feet = new Vec3(place.x(), place.y(), place.z());
        // Reading the block loads its chunk, so the fit and the safety check see the real place.
        player.level().getBlockState(BlockPos.containing(feet));
        Vec3 to = TeleporterCasts.fit(player, feet);
        // A null from fit means no spot was found where the body fits.
        if (to == null) return "academy.cast.blocked";
        float p = data.getProficiency(ID);
        // Distance is measured to the fitted spot, not the saved one, and sets both cost and
        // overload.
        double distance = player.position().distanceTo(to);
        refused = TeleporterCasts.jump(player, data, ID, to, consumption(p, distance), overload(p, distance),
                GAIN, cooldown(p), AcademySoundIds.TP_TP);
        // The ability state is synced only after a teleport went through.
        if (refused.isEmpty()) AbilitySyncEvents.sync(player, true);
        return refused;
    }

    private static boolean learned(ServerPlayer player) {
        PlayerAbilityData data = TeleporterCasts.data(player);
        // save and delete require writable data of the teleporter category with this skill
        // learned.
        return data != null && !data.isReadOnly() && TeleporterCasts.CATEGORY.equals(data.getAbility())
                && data.hasLearned(ID);
    }

    private static ListTag stored(ServerPlayer player) {
        return player.getPersistentData().getCompoundOrEmpty(PERSISTED).getListOrEmpty(KEY);
    }

    private static void store(ServerPlayer player, ListTag list) {
        CompoundTag persisted = player.getPersistentData().getCompoundOrEmpty(PERSISTED);
        persisted.put(KEY, list);
        player.getPersistentData().put(PERSISTED, persisted);
    }

    /** Position in the tag of the {@code index}-th readable place, or -1. */
    private static int raw(ListTag list, int index) {
        // seen counts readable entries only: with stored entries [readable, damaged, readable],
        // index 1 returns position 2. A negative index or one past the readable entries gives -1.
        for (int i = 0, seen = 0; i < list.size() && seen < MAX_LOCATIONS; i++) {
            if (read(list.get(i)) != null && seen++ == index) return i;
        }
        return -1;
    }

    /** The place a stored entry holds; null for one that no longer reads as a place. */
    @Nullable
    private static Location read(Tag tag) {
        if (!(tag instanceof CompoundTag entry)) return null;
        // A missing or unparsable dimension makes the entry unreadable.
        Identifier dimension = Identifier.tryParse(entry.getStringOr("dim", ""));
        try {
            // Missing coordinates default to NaN, so the constructor rejects an entry without
            // them.
            return dimension == null ? null : new Location(entry.getStringOr("name", ""), dimension,
                    entry.getDoubleOr("x", Double.NaN), entry.getDoubleOr("y", Double.NaN), entry.getDoubleOr("z", Double.NaN));
        } catch (IllegalArgumentException damaged) {
            // A hand-edited or damaged entry is left in the tag but not offered.
            return null;
        }
    }
}
