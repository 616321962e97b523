// Stand-in for the game/loader type net.minecraft.world.level.storage.LevelResource: not the game, only the members the mod calls.
package net.minecraft.world.level.storage;


public class LevelResource {
    public static LevelResource ROOT = null;
}
