// Stand-in for the game's ZombieVillager (not the game): a zombie that keeps the villager state it had (data,
// experience, gossips, trades), saving gossips and trades as the game does so a cure can read them back.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.gossip.GossipContainer;
import net.minecraft.world.entity.npc.villager.VillagerData;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueOutput;

public class ZombieVillager extends Zombie {
    private VillagerData villagerData = VillagerData.DEFAULT;
    private boolean villagerDataFinalized;
    private int villagerXp;
    private GossipContainer gossips;
    private MerchantOffers tradeOffers;

    public ZombieVillager(EntityType<? extends ZombieVillager> type, Level level) { super(type, level); }

    public VillagerData getVillagerData() { return villagerData; }
    public void setVillagerData(VillagerData data) { villagerData = data; }
    public boolean getVillagerDataFinalized() { return villagerDataFinalized; }
    public void setVillagerDataFinalized(boolean finalized) { villagerDataFinalized = finalized; }
    public int getVillagerXp() { return villagerXp; }
    public void setVillagerXp(int xp) { villagerXp = xp; }
    public void setGossips(GossipContainer gossips) { this.gossips = gossips; }
    public void setTradeOffers(MerchantOffers offers) { tradeOffers = offers; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // The villager type stays as it is here; the game sets it from the biome unless the zombie
        // villager spawns by conversion.
        if (!villagerDataFinalized) villagerDataFinalized = true;
        return super.finalizeSpawn(level, difficulty, reason, groupData);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
        if (tradeOffers != null) output.store("Offers", MerchantOffers.CODEC, tradeOffers);
        if (gossips != null) output.store("Gossips", GossipContainer.CODEC, gossips);
        // Villager data and conversion state are not saved here; the game's zombie villager also
        // stores them.
        output.putInt("Xp", villagerXp);
    }
}
