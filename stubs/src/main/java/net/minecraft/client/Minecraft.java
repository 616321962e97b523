// Stand-in for the game's Minecraft (not the game): the one in-process client with its options, GUI, level and
// player. A host joins it to a server with joinWorld, presses keys with pressKey and calls tick() per client tick.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.common.NeoForge;

public class Minecraft {
    private static Minecraft instance;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui = new Gui();
    public final MouseHandler mouseHandler = new MouseHandler(this);
    public ClientLevel level;
    public LocalPlayer player;
    private final Thread gameThread = Thread.currentThread();
    private final Window window = new Window();
    private final SoundManager soundManager = new SoundManager();
    private final TextureManager textureManager = new TextureManager();
    private final ModelManager modelManager = new ModelManager();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private ClientPacketListener connection;
    private MinecraftServer singleplayerServer;
    private Entity cameraEntity;
    private boolean windowActive = true;

    /** Made on first use; the thread that first asks is the client thread. */
    public static synchronized Minecraft getInstance() {
        // The game sets its instance when the client is built at startup; here the first caller
        // builds it.
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    public Window getWindow() { return window; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public ModelManager getModelManager() { return modelManager; }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    /** Null while not connected to a server. */
    public ClientPacketListener getConnection() { return connection; }

    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public Entity getCameraEntity() { return cameraEntity != null ? cameraEntity : player; }

    public void setCameraEntity(Entity entity) { this.cameraEntity = entity; }

    public boolean isSameThread() { return Thread.currentThread() == gameThread; }

    public boolean isWindowActive() { return windowActive; }

    /**
     * A plain flag that starts true; the game follows the window's focus.
     */
    public void setWindowActive(boolean windowActive) { this.windowActive = windowActive; }

    /** Single-player pauses while a pausing screen is open. */
    public boolean isPaused() { return gui.screen() != null && gui.screen().isPauseScreen(); }

    /**
     * Connects to the in-process server with the client's level and player, then posts LoggingIn. As with a login
     * packet, the client player takes the entity id and position of the server player with its UUID.
     */
    public void joinWorld(MinecraftServer server, ClientLevel level, LocalPlayer player) {
        ServerPlayer onServer = server.getPlayerList().getPlayer(player.getUUID());
        if (onServer != null) {
            player.setId(onServer.getId());
            player.snapTo(onServer.getX(), onServer.getY(), onServer.getZ(), onServer.getYRot(), onServer.getXRot());
        }
        this.singleplayerServer = server;
        this.level = level;
        this.player = player;
        level.addEntity(player);
        this.connection = new ClientPacketListener(server);
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
    }

    /** Posts LoggingOut, then drops the connection, level, player and open screen. */
    public void disconnect() {
        if (player != null) NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        gui.setScreen(null);
        connection = null;
        singleplayerServer = null;
        cameraEntity = null;
        player = null;
        level = null;
    }

    /** Presses or lets go of the key bound to a mapping (e.g. "key.jump"), as the keyboard would, with its InputEvent.Key. */
    public void pressKey(String mappingName, boolean down) {
        KeyMapping mapping = KeyMapping.get(mappingName);
        if (mapping == null) throw new IllegalArgumentException("No key mapping " + mappingName);
        mapping.setDown(down);
        NeoForge.EVENT_BUS.post(new InputEvent.Key(mapping.getKey().getValue(), 0, down ? 1 : 0, 0));
    }

    /**
     * One client tick, also the stand-in's one frame: the mouse's movement turns the view, then ClientTickEvent.Pre,
     * the open screen's tick, the level's entities unless paused, ClientTickEvent.Post.
     */
    public void tick() {
        mouseHandler.handleAccumulatedMovement();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
        if (gui.screen() != null) gui.screen().tick();
        if (level != null && !isPaused()) level.tick();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }
}
