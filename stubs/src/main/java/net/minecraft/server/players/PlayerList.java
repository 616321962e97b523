// Stand-in for the game/loader type net.minecraft.server.players.PlayerList: not the game, only the members the mod calls.
package net.minecraft.server.players;

import java.util.UUID;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    public ServerPlayer getPlayer(UUID p0) { throw new UnsupportedOperationException("stand-in: getPlayer"); }
}
