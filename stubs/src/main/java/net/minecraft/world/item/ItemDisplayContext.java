// Stand-in for the game/loader type net.minecraft.world.item.ItemDisplayContext: not the game, only the members the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

public enum ItemDisplayContext {
    ;
    public static Codec<ItemDisplayContext> CODEC = null;
}
