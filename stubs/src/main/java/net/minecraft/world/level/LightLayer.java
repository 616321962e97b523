// Stand-in for the game/loader type net.minecraft.world.level.LightLayer: not the game, only the members the mod calls.
package net.minecraft.world.level;


public enum LightLayer {
    BLOCK, SKY;
}
