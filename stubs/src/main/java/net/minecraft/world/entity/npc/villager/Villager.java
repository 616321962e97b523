// Stand-in for the game's Villager (not the game): villager data, experience, gossips and trades; the stand-in's
// villagers have no brain and claim no points of interest.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

public class Villager extends AgeableMob {
    private VillagerData villagerData = VillagerData.DEFAULT;
    private boolean villagerDataFinalized;
    private int villagerXp;
    private GossipContainer gossips = new GossipContainer();
    private MerchantOffers offers = new MerchantOffers();

    public Villager(EntityType<? extends Villager> type, Level level) { super(type, level); }

    public VillagerData getVillagerData() { return villagerData; }
    /**
     * Offers are kept when the profession changes; the game's villager drops its offers then, so
     * new trades are rolled.
     */
    public void setVillagerData(VillagerData data) { villagerData = data; }
    public boolean getVillagerDataFinalized() { return villagerDataFinalized; }
    public void setVillagerDataFinalized(boolean finalized) { villagerDataFinalized = finalized; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { villagerXp = xp; }
    public GossipContainer getGossips() { return gossips; }
    public void setGossips(GossipContainer gossips) { this.gossips = gossips; }
    public MerchantOffers getOffers() { return offers; }
    public void setOffers(MerchantOffers offers) { this.offers = offers; }

    /** Rebuilds the AI brain for the current profession; the stand-in's villagers have none to rebuild. */
    public void refreshBrain(ServerLevel level) {}

    /** Frees the point of interest held in that memory; the stand-in's villagers hold none. */
    public void releasePoi(MemoryModuleType<?> memory) {}
}
