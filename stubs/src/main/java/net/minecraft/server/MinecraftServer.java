// Stand-in for the game/loader type net.minecraft.server.MinecraftServer: not the game, only the members the mod calls.
package net.minecraft.server;

import java.nio.file.Path;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;

public abstract class MinecraftServer {
    public PlayerList getPlayerList() { throw new UnsupportedOperationException("stand-in: getPlayerList"); }
    public Path getWorldPath(LevelResource p0) { throw new UnsupportedOperationException("stand-in: getWorldPath"); }
    public boolean isSameThread() { throw new UnsupportedOperationException("stand-in: isSameThread"); }
    public ServerLevel overworld() { throw new UnsupportedOperationException("stand-in: overworld"); }
    public RegistryAccess.Frozen registryAccess() { throw new UnsupportedOperationException("stand-in: registryAccess"); }
}
