// Stand-in for the game/loader type net.minecraft.world.level.block.Blocks: not the game, only the members the mod calls.
package net.minecraft.world.level.block;


public class Blocks {
    public static Block NETHER_PORTAL = null;
}
