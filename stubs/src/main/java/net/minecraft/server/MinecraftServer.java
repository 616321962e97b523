// Stand-in for the game's MinecraftServer (not the game): levels, players, commands and game rules of one
// in-process server. A host subclasses it, calls start(), tickServer() per tick and stop(); lifecycle and tick
// events are posted where the game posts them.
package net.minecraft.server;

import com.mojang.logging.LogUtils;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import org.slf4j.Logger;

public abstract class MinecraftServer {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameRules gameRules = new GameRules();
    private final List<Component> consoleMessages = new ArrayList<>();
    private Commands commands;
    private Thread serverThread = Thread.currentThread();
    private int tickCount;
    private boolean running;

    protected MinecraftServer(Path worldFolder) {
        this.worldFolder = worldFolder;
    }

    /** Creates the levels at start; the default is the overworld alone. */
    protected void createLevels() {
        addLevel(Level.OVERWORLD);
    }

    protected ServerLevel addLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension);
        levels.put(dimension, level);
        return level;
    }

    /** Builds the command tree (RegisterCommandsEvent), posts ServerAboutToStart, creates the levels, then Starting and Started. */
    public void start() {
        serverThread = Thread.currentThread();
        commands = new Commands();
        ServerLifecycleHooks.handleServerAboutToStart(this);
        createLevels();
        NeoForge.EVENT_BUS.post(new ServerStartingEvent(this));
        running = true;
        NeoForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: ServerTickEvent.Pre, every level's tick (time, entities, players), ServerTickEvent.Post. */
    public void tickServer() {
        // Only events and level ticks run here; the game's tick also autosaves at intervals and
        // sends players time updates, so data here is saved only by stop().
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
        tickCount++;
        for (ServerLevel level : List.copyOf(levels.values())) level.tick();
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    /** Posts ServerStopping, logs every player out, saves each level's data, then posts ServerStopped. */
    public void stop() {
        NeoForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        playerList.removeAll();
        for (ServerLevel level : levels.values()) level.save();
        running = false;
        ServerLifecycleHooks.handleServerStopped(this);
    }

    public boolean isRunning() { return running; }

    public int getTickCount() { return tickCount; }

    public boolean isSameThread() { return Thread.currentThread() == serverThread; }

    public PlayerList getPlayerList() { return playerList; }

    public Commands getCommands() { return commands; }

    public GameRules getGameRules() { return gameRules; }

    /**
     * A fixed built-in set here; the game's server returns the registries it loaded, data-pack
     * contents included.
     */
    public RegistryAccess.Frozen registryAccess() { return RegistryAccess.BUILT_IN; }

    public Path getWorldPath(LevelResource resource) { return worldFolder.resolve(resource.id()).normalize(); }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> dimension) { return levels.get(dimension); }

    public Collection<ServerLevel> getAllLevels() { return levels.values(); }

    /** The console: operator level 4 at the overworld's origin; replies go to the log and {@link #consoleMessages()}. */
    public CommandSourceStack createCommandSourceStack() {
        // The console sits at the origin here; the game places it at the overworld's shared spawn
        // position.
        return new CommandSourceStack(this::sendSystemMessage, Vec3.ZERO, overworld(), PermissionSet.forLevel(4), null, this);
    }

    public void sendSystemMessage(Component message) {
        consoleMessages.add(message);
        LOGGER.info(message.getString());
    }

    public List<Component> consoleMessages() { return consoleMessages; }
}
