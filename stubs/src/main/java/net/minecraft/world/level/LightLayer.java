// Stand-in for the game's LightLayer (not the game): the two kinds of light.
package net.minecraft.world.level;


public enum LightLayer {
    BLOCK, SKY;
}
