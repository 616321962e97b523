// Stand-in for the game/loader type net.minecraft.world.entity.monster.zombie.ZombieVillager: not the game, only the members the mod calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.trading.MerchantOffers;

public class ZombieVillager extends Zombie {
    public VillagerData getVillagerData() { throw new UnsupportedOperationException("stand-in: getVillagerData"); }
    public boolean getVillagerDataFinalized() { throw new UnsupportedOperationException("stand-in: getVillagerDataFinalized"); }
    public int getVillagerXp() { throw new UnsupportedOperationException("stand-in: getVillagerXp"); }
    public void setGossips(GossipContainer p0) {}
    public void setTradeOffers(MerchantOffers p0) {}
    public void setVillagerData(VillagerData p0) {}
    public void setVillagerDataFinalized(boolean p0) {}
    public void setVillagerXp(int p0) {}
}
