// Stand-in for the game's PlayerList (not the game): the online players, operator levels, login/logout (a player's
// tag saved at logout and loaded at its next login, kept for the run), respawn and dimension change with the loader's
// player events.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /**
     * Kept in memory only here; the game stores operators in its operator list file, so their
     * levels survive a restart.
     */
    private final Map<UUID, Integer> opLevels = new HashMap<>();
    /** Each player's tag saved at logout, by profile id, for this run: the game's player files. */
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() { return List.copyOf(players); }

    public int getPlayerCount() { return players.size(); }

    public ServerPlayer getPlayer(UUID uuid) {
        for (ServerPlayer player : players) if (player.getUUID().equals(uuid)) return player;
        return null;
    }

    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer player : players) if (player.getGameProfile().name().equalsIgnoreCase(name)) return player;
        return null;
    }

    /** Operator level 0..4 of a profile; it outlives respawns and relogs. */
    public int getOpLevel(UUID uuid) { return opLevels.getOrDefault(uuid, 0); }

    public void setOpLevel(UUID uuid, int level) { opLevels.put(uuid, level); }

    /**
     * Loads the tag saved at the profile's last logout, connects the player, adds it to its level (EntityJoinLevelEvent),
     * posts PlayerLoggedInEvent, then StartTracking with the players in range.
     */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag tag = saved.get(player.getGameProfile().id());
        if (tag != null) player.load(TagValueInput.create(ProblemReporter.DISCARDING, player.registryAccess(), tag));
        player.connection = new ServerGamePacketListenerImpl(server, player);
        players.add(player);
        player.level().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        // Players within the tracking range (as PacketDistributor's) start tracking each other, as the entity tracker does.
        for (ServerPlayer other : players) {
            if (other == player || other.level() != player.level() || other.distanceToSqr(player) > 160.0 * 160.0) continue;
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, other));
            NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(other, player));
        }
    }

    /** Posts PlayerLoggedOutEvent, saves the player's tag, then takes the player out of its level and the list. */
    public void remove(ServerPlayer player) {
        if (!players.contains(player)) return;
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, player.registryAccess());
        player.saveWithoutId(output);
        saved.put(player.getGameProfile().id(), output.buildResult());
        player.markDisconnected();
        player.level().removeEntity(player);
        players.remove(player);
    }

    public void removeAll() {
        for (ServerPlayer player : List.copyOf(players)) remove(player);
    }

    /**
     * Replaces the player by a new object (same profile, id and connection) at the level's spawn, or in place when
     * {@code keepAllPlayerData} (returning from the End); posts PlayerEvent.Clone, then PlayerRespawnEvent.
     */
    public ServerPlayer respawn(ServerPlayer old, boolean keepAllPlayerData) {
        // Respawn goes to the overworld's shared spawn or stays in place here; the game uses the
        // player's respawn point (bed or anchor) when one is set, and also sends a player coming
        // back from the End there rather than keeping it where it stood.
        ServerLevel level = keepAllPlayerData ? old.level() : server.overworld();
        players.remove(old);
        old.level().removeEntity(old);
        ServerPlayer fresh = new ServerPlayer(server, level, old.getGameProfile());
        fresh.setId(old.getId());
        fresh.connection = old.connection;
        fresh.connection.player = fresh;
        fresh.restoreFrom(old, keepAllPlayerData);
        if (keepAllPlayerData) {
            fresh.snapTo(old.getX(), old.getY(), old.getZ(), old.getYRot(), old.getXRot());
        } else {
            BlockPos spawn = level.getSharedSpawnPos();
            fresh.snapTo(spawn.getX() + 0.5, spawn.getY(), spawn.getZ() + 0.5, 0.0F, 0.0F);
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepAllPlayerData));
        players.add(fresh);
        level.addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAllPlayerData));
        return fresh;
    }

    /** Moves the same player object into another level at {@code to}, then posts PlayerChangedDimensionEvent. */
    public void changeDimension(ServerPlayer player, ServerLevel target, Vec3 to) {
        ServerLevel from = player.level();
        from.removeEntity(player);
        player.setLevel(target);
        player.snapTo(to.x, to.y, to.z, player.getYRot(), player.getXRot());
        target.addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player, from.dimension(), target.dimension()));
    }
}
