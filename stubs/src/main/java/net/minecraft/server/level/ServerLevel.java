// Stand-in for the game's ServerLevel (not the game): a server-side level of a MinecraftServer with its saved-data
// folder, spawn point and per-tick time and entity updates.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private static final double PARTICLE_RANGE_SQR = 32.0 * 32.0;
    private final MinecraftServer server;
    private final SavedDataStorage dataStorage;
    /**
     * A fixed default here; the game picks the spawn when the world is generated and stores it
     * with the world.
     */
    private BlockPos sharedSpawnPos = new BlockPos(0, 64, 0);

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        this.dataStorage = new SavedDataStorage(
                DimensionType.getStorageFolder(dimension, server.getWorldPath(LevelResource.ROOT)).resolve("data"));
    }

    @Override
    public MinecraftServer getServer() { return server; }

    @Override
    public RegistryAccess registryAccess() { return server.registryAccess(); }

    public SavedDataStorage getDataStorage() { return dataStorage; }

    public GameRules getGameRules() { return server.getGameRules(); }

    public boolean isPvpAllowed() { return getGameRules().get(GameRules.PVP); }

    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }

    public void setDefaultSpawnPos(BlockPos pos) { this.sharedSpawnPos = pos.immutable(); }

    @Override
    public List<ServerPlayer> players() { return getEntitiesOfClass(ServerPlayer.class, null, p -> true); }

    /** Particles are only drawn by clients; the result is how many players are near enough to be sent them. */
    public <T> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        // Nothing is sent here; the game sends each of these near players a particle packet.
        int near = 0;
        for (ServerPlayer player : players()) if (player.distanceToSqr(x, y, z) < PARTICLE_RANGE_SQR) near++;
        return near;
    }

    /** One game tick: time advances (day time only while the daylight cycle runs), then every entity ticks. */
    public void tick() {
        gameTime++;
        if (getGameRules().get(GameRules.ADVANCE_TIME)) dayTime++;
        tickEntities();
        // The stand-in server has no tick time budget.
        chunkMap.processUnloads(() -> true);
    }

    public void save() { dataStorage.saveAll(); }

    public final ChunkMap chunkMap = new ChunkMap(this);
}
