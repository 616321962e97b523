// Stand-in for the game's VillagerData (not the game): a villager's biome type, profession and trade level.
package net.minecraft.world.entity.npc.villager;

public record VillagerData(String type, String profession, int level) {
    public static final VillagerData DEFAULT = new VillagerData("plains", "none", 1);
}
