// Stand-in for the game/loader type net.minecraft.world.entity.player.PlayerModelType: not the game, only the members the mod calls.
package net.minecraft.world.entity.player;


public enum PlayerModelType {
    ;
}
