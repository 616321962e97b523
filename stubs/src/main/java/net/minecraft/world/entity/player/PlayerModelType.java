// Stand-in for the game's PlayerModelType (not the game): the two player skin models.
package net.minecraft.world.entity.player;

public enum PlayerModelType {
    WIDE, SLIM;
}
