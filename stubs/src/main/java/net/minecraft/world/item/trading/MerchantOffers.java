// Stand-in for the game's MerchantOffers (not the game): a villager's trades, kept as the saved tag they were read
// from (the stand-in's villagers offer no trades of their own).
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;
import net.minecraft.nbt.CompoundTag;

public class MerchantOffers {
    /**
     * Any compound decodes here without checks, while the game's codec reads a list of offers.
     */
    public static final Codec<MerchantOffers> CODEC = CompoundTag.CODEC.xmap(MerchantOffers::new, o -> o.data);
    private final CompoundTag data;

    public MerchantOffers() { this(new CompoundTag()); }
    private MerchantOffers(CompoundTag data) { this.data = data; }

    public MerchantOffers copy() { return new MerchantOffers(data.copy()); }
}
