// Stand-in for the game/loader type net.minecraft.world.item.Item: not the game, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {

    public static class Properties {
        public Properties() {}
        public Item.Properties setId(ResourceKey<Item> p0) { throw new UnsupportedOperationException("stand-in: setId"); }
        public Item.Properties useBlockDescriptionPrefix() { throw new UnsupportedOperationException("stand-in: useBlockDescriptionPrefix"); }
    }
}
