// Stand-in for the loader's IPayloadContext (not the loader): what a payload handler knows about its delivery.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The receiving client's player, or on the server the player who sent the payload. */
    Player player();

    /** Runs {@code task} on the main thread; everything here already is on it, so it runs now. */
    CompletableFuture<Void> enqueueWork(Runnable task);

    /** Ends the connection of the player this payload belongs to. */
    void disconnect(Component reason);
}
