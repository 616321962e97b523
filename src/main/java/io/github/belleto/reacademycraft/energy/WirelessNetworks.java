/*
 * Keeps, for each level, which wireless node each block draws from, as a map from the block's
 * position to the node's position saved through the level's saved data. Callers use of() to get
 * the level's instance, then link, unlink or look up blocks; every change marks the data dirty
 * unless the instance is blocked. The static helpers are separate from the saved map: they find
 * loaded nodes within RANGE and check a player's reach. Only positions are stored here, so a link
 * may point to a position with no node at all.
 */
package io.github.belleto.reacademycraft.energy;

import io.github.belleto.reacademycraft.world.LegacySavedData;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.SavedDataStorage;
import net.minecraft.world.phys.Vec3;

/**
 * The wireless links of one level: which wireless node each block (a developer, a machine) draws
 * from. Kept in {@code data/academy/wireless.dat}; the nodes themselves keep their name and
 * password.
 */
public final class WirelessNetworks extends SavedData {
    private static final String NAME = "wireless";
    /** How far, in blocks, a node reaches the blocks linked to it. */
    public static final double RANGE = 16;
    /** How far a player may be from a block they configure. */
    public static final double REACH = 8;
    /**
     * The codec maps the saved compound through load and save; a brand-new level starts with an
     * empty, writable map.
     */
    private static final SavedDataType<WirelessNetworks> TYPE = new SavedDataType<>(
            Identifier.fromNamespaceAndPath("academy", NAME), () -> new WirelessNetworks(false),
            CompoundTag.CODEC.xmap(WirelessNetworks::load, WirelessNetworks::save));
    private static final Set<SavedDataStorage> SEEN = LegacySavedData.seen();

    /** The node a block is linked to. */
    public record Connection(BlockPos node) {
    }

    /**
     * Keyed by the block's position, so each block has at most one node, and a second link
     * replaces the first.
     */
    private final Map<BlockPos, BlockPos> links = new HashMap<>();
    /** The stand-in for a file that could not be read: it is never marked dirty, so never written. */
    private final boolean blocked;

    private WirelessNetworks(boolean blocked) {
        this.blocked = blocked;
    }

    public static WirelessNetworks of(ServerLevel level) {
        // problem() checks the file's shape first; the last factory builds the blocked instance
        // that is returned instead of a file that cannot be read.
        return LegacySavedData.open(level, TYPE, NAME, WirelessNetworks::problem, () -> new WirelessNetworks(true), SEEN);
    }

    public @Nullable Connection connectionOf(BlockPos pos) {
        BlockPos node = links.get(pos);
        return node == null ? null : new Connection(node);
    }

    public void link(BlockPos user, BlockPos node) {
        // Stored as immutable because a mutable key changed after insertion would hide its entry
        // in the hash map.
        links.put(user.immutable(), node.immutable());
        changed();
    }

    public void unlink(BlockPos user) {
        // Only an entry that was actually removed marks the data dirty.
        if (links.remove(user) != null) changed();
    }

    private void changed() {
        if (!blocked) setDirty();
    }

    /** Nodes loaded within {@link #RANGE} of a block, nearest first, at most {@code max}. */
    public static List<WirelessNodeBlockEntity> nodesNear(ServerLevel level, BlockPos center, int max) {
        // Scans every position of the 33 × 33 × 33 cube around the centre (35,937 positions) and
        // keeps the loaded ones inside the sphere that hold a node.
        List<WirelessNodeBlockEntity> found = new ArrayList<>();
        int r = (int) RANGE;
        for (int x = -r; x <= r; x++) {
            for (int y = -r; y <= r; y++) {
                for (int z = -r; z <= r; z++) {
                    BlockPos pos = center.offset(x, y, z);
                    // Unloaded positions are skipped before the block entity is read.
                    if (level.isLoaded(pos) && inRange(center, pos)
                            && level.getBlockEntity(pos) instanceof WirelessNodeBlockEntity node) {
                        found.add(node);
                    }
                }
            }
        }
        found.sort((a, b) -> Double.compare(distanceSqr(center, a.getBlockPos()), distanceSqr(center, b.getBlockPos())));
        // The list is trimmed only when it exceeds max; otherwise the sorted list itself is
        // returned.
        return found.size() > max ? List.copyOf(found.subList(0, max)) : found;
    }

    public static boolean inRange(BlockPos a, BlockPos b) {
        // Measured between block centres: an offset of (16, 0, 0) gives 256, which is in range,
        // while (12, 12, 0) gives 288, which is out.
        return distanceSqr(a, b) <= RANGE * RANGE;
    }

    /** Whether the player stands close enough to a loaded block to configure it. */
    public static boolean reaches(ServerPlayer player, BlockPos pos) {
        // Measured to the block centre, so a player 8 blocks from the centre still reaches it.
        return player.isAlive() && !player.isSpectator() && player.level().isLoaded(pos)
                && player.distanceToSqr(Vec3.atCenterOf(pos)) <= REACH * REACH;
    }

    private static double distanceSqr(BlockPos a, BlockPos b) {
        // Both points are centres, so the result is the squared whole-block offset.
        return Vec3.atCenterOf(a).distanceToSqr(Vec3.atCenterOf(b));
    }

    private static @Nullable String problem(CompoundTag data) {
        Tag links = data.get("links");
        // A missing links tag is accepted as an empty map; only a tag of another type is reported.
        return links == null || links instanceof ListTag ? null : "links is not a list";
    }

    private static WirelessNetworks load(CompoundTag data) {
        WirelessNetworks networks = new WirelessNetworks(false);
        ListTag list = data.getListOrEmpty("links");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag link = list.getCompoundOrEmpty(i);
            // An entry missing either position is dropped, so the 0 defaults below are never used.
            if (link.contains("user") && link.contains("node")) {
                networks.links.put(BlockPos.of(link.getLongOr("user", 0)), BlockPos.of(link.getLongOr("node", 0)));
            }
        }
        return networks;
    }

    private CompoundTag save() {
        ListTag list = new ListTag();
        links.forEach((user, node) -> {
            CompoundTag link = new CompoundTag();
            // Positions are stored as packed longs, which BlockPos.of reverses when loading.
            link.putLong("user", user.asLong());
            link.putLong("node", node.asLong());
            list.add(link);
        });
        CompoundTag data = new CompoundTag();
        data.put("links", list);
        return data;
    }
}
