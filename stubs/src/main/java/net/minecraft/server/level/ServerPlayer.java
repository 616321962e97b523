// Stand-in for the game's ServerPlayer (not the game): a player on the in-process server with its connection,
// operator permissions, open menu and the system messages it was sent (kept for the host to read).
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.OptionalInt;
import java.util.function.Consumer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class ServerPlayer extends Player {
    private static final String PERSISTED = "PlayerPersisted";
    public ServerGamePacketListenerImpl connection;
    private final MinecraftServer server;
    private final List<Component> messages = new ArrayList<>();
    private boolean disconnected;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public ServerLevel level() { return (ServerLevel) super.level(); }

    public PermissionSet permissions() { return PermissionSet.forLevel(server.getPlayerList().getOpLevel(getUUID())); }

    /** A command source acting as this player, whose replies arrive as this player's system messages. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this::sendSystemMessage, position(), level(), permissions(), this, server);
    }

    public void sendSystemMessage(Component message) { sendSystemMessage(message, false); }

    /** Chat and action-bar ({@code overlay}) messages alike are kept, oldest first, in {@link #receivedMessages()}. */
    public void sendSystemMessage(Component message, boolean overlay) { messages.add(message); }

    public List<Component> receivedMessages() { return messages; }

    public boolean hasDisconnected() { return disconnected; }

    public void markDisconnected() { this.disconnected = true; }

    /**
     * Opens the provider's menu under a new container id. The extra data the client would build its copy of the
     * menu from is written (so the writer runs) and dropped: the stand-in's client keeps no container copies.
     */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        try {
            extraData.accept(buffer);
        } finally {
            buffer.release();
        }
        containerMenu = menu;
        return OptionalInt.of(containerCounter);
    }

    public void closeContainer() { containerMenu = inventoryMenu; }

    /** Carries over to a respawned copy: the game mode, the loader's persisted data, and everything else only when kept. */
    public void restoreFrom(ServerPlayer old, boolean keepEverything) {
        setGameMode(old.gameMode());
        CompoundTag persisted = old.getPersistentData().getCompoundOrEmpty(PERSISTED);
        if (!persisted.isEmpty()) getPersistentData().put(PERSISTED, persisted.copy());
        // Only health carries over when everything is kept; the game also carries inventory,
        // experience and hunger in that case, and copies the ender chest on every respawn.
        if (keepEverything) setHealth(old.getHealth());
    }
}
