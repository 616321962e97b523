// Stand-in for the game/loader type net.minecraft.world.entity.decoration.ArmorStand: not the game, only the members the mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.LivingEntity;

public class ArmorStand extends LivingEntity {
}
