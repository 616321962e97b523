// Stand-in for the game's ItemLike (not the game): anything that names an item.
package net.minecraft.world.level;


public interface ItemLike {
    net.minecraft.world.item.Item asItem();
}
