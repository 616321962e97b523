// Stand-in for the loader's ClientPacketDistributor (not the loader): sends server-bound payloads from this
// process's client player to its server player (same UUID) through NetworkRegistry.
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {}

    /**
     * Unlike the loader, which sends over the client's connection, this stub only works with an
     * in-process server and skips the network.
     */
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Minecraft minecraft = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (minecraft == null || minecraft.player == null || server == null)
            throw new IllegalStateException("Cannot send serverbound payloads without a connected client");
        ServerPlayer sender = server.getPlayerList().getPlayer(minecraft.player.getUUID());
        if (sender == null) throw new IllegalStateException("The client's player is not on the server");
        NetworkRegistry.sendToServer(sender, payload);
        for (CustomPacketPayload more : payloads) NetworkRegistry.sendToServer(sender, more);
    }
}
