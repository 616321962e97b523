// Stand-in for the game/loader type net.minecraft.world.item.trading.MerchantOffers: not the game, only the members the mod calls.
package net.minecraft.world.item.trading;

import com.mojang.serialization.Codec;

public class MerchantOffers {
    public static Codec<MerchantOffers> CODEC = null;
    public MerchantOffers copy() { throw new UnsupportedOperationException("stand-in: copy"); }
}
