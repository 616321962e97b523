// Stand-in for the game/loader type net.neoforged.neoforge.server.ServerLifecycleHooks: not the game, only the members the mod calls.
package net.neoforged.neoforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    public static MinecraftServer getCurrentServer() { throw new UnsupportedOperationException("stand-in: getCurrentServer"); }
}
