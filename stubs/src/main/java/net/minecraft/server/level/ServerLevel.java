// Stand-in for the game/loader type net.minecraft.server.level.ServerLevel: not the game, only the members the mod calls.
package net.minecraft.server.level;

import java.util.List;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.storage.SavedDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    public SavedDataStorage getDataStorage() { throw new UnsupportedOperationException("stand-in: getDataStorage"); }
    public GameRules getGameRules() { throw new UnsupportedOperationException("stand-in: getGameRules"); }
    public boolean isPvpAllowed() { throw new UnsupportedOperationException("stand-in: isPvpAllowed"); }
    public List<ServerPlayer> players() { throw new UnsupportedOperationException("stand-in: players"); }
    public <T> int sendParticles(T p0, double p1, double p2, double p3, int p4, double p5, double p6, double p7, double p8) { throw new UnsupportedOperationException("stand-in: sendParticles"); }
}
