// Stand-in for the game/loader type net.minecraft.world.entity.npc.villager.Villager: not the game, only the members the mod calls.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.trading.MerchantOffers;

public class Villager extends AgeableMob {
    public GossipContainer getGossips() { throw new UnsupportedOperationException("stand-in: getGossips"); }
    public MerchantOffers getOffers() { throw new UnsupportedOperationException("stand-in: getOffers"); }
    public VillagerData getVillagerData() { throw new UnsupportedOperationException("stand-in: getVillagerData"); }
    public boolean getVillagerDataFinalized() { throw new UnsupportedOperationException("stand-in: getVillagerDataFinalized"); }
    public int getVillagerXp() { throw new UnsupportedOperationException("stand-in: getVillagerXp"); }
    public void refreshBrain(ServerLevel p0) {}
    public void releasePoi(MemoryModuleType<?> p0) {}
    public void setGossips(GossipContainer p0) {}
    public void setOffers(MerchantOffers p0) {}
    public void setVillagerData(VillagerData p0) {}
    public void setVillagerDataFinalized(boolean p0) {}
    public void setVillagerXp(int p0) {}
}
