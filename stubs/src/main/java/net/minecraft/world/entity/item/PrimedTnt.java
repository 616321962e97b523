// Stand-in for the game/loader type net.minecraft.world.entity.item.PrimedTnt: not the game, only the members the mod calls.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class PrimedTnt extends Entity {
}
