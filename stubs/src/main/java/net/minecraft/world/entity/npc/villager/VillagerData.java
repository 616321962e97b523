// Stand-in for the game/loader type net.minecraft.world.entity.npc.villager.VillagerData: not the game, only the members the mod calls.
package net.minecraft.world.entity.npc.villager;


public class VillagerData {
}
