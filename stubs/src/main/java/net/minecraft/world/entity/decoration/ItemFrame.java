// Stand-in for the game/loader type net.minecraft.world.entity.decoration.ItemFrame: not the game, only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;

public class ItemFrame extends Entity {
}
