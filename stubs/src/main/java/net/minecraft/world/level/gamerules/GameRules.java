// Stand-in for the game/loader type net.minecraft.world.level.gamerules.GameRules: not the game, only the members the mod calls.
package net.minecraft.world.level.gamerules;


public class GameRules {
    public static GameRule<Boolean> MOB_GRIEFING = null;
    public <T> T get(GameRule<T> p0) { throw new UnsupportedOperationException("stand-in: get"); }
}
