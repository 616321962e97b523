// Stand-in for the game/loader type net.neoforged.neoforge.event.tick.ServerTickEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public abstract class ServerTickEvent extends Event {
    public MinecraftServer getServer() { return null; }

    public static class Post extends ServerTickEvent {
    }
}
