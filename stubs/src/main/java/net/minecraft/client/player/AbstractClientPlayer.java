// Stand-in for the game/loader type net.minecraft.client.player.AbstractClientPlayer: not the game, only the members the mod calls.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Player;

public abstract class AbstractClientPlayer extends Player {
}
