// Stand-in for the game/loader type net.minecraft.world.entity.decoration.painting.Painting: not the game, only the members the mod calls.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.world.entity.Entity;

public class Painting extends Entity {
}
