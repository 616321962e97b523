// Stand-in for the game's Item (not the game): an item kind with its id, description id and stack size.
package net.minecraft.world.item;

import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionHand;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ItemLike;

public class Item implements ItemLike {
    private final ResourceKey<Item> id;
    private final String descriptionId;
    private final int maxStackSize;

    public Item(Item.Properties properties) {
        this.id = properties.id;
        this.maxStackSize = properties.maxStackSize;
        // An item without an id gets the description path unknown here, while the game refuses to
        // build an item whose id was not set.
        String path = id == null ? "unknown" : id.identifier().getNamespace() + "." + id.identifier().getPath().replace('/', '.');
        this.descriptionId = (properties.blockPrefix ? "block." : "item.") + path;
    }

    @Override public Item asItem() { return this; }
    public String getDescriptionId() { return descriptionId; }
    public int getDefaultMaxStackSize() { return maxStackSize; }
    @Override public String toString() { return id == null ? "item" : id.identifier().toString(); }

    public static class Properties {
        private ResourceKey<Item> id;
        private boolean blockPrefix;
        private int maxStackSize = 64;

        public Properties() {}

        public Item.Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Item.Properties useBlockDescriptionPrefix() {
            this.blockPrefix = true;
            return this;
        }

        public Item.Properties stacksTo(int size) {
            this.maxStackSize = size;
            return this;
        }
    }

    /** A right click with this item in {@code hand}; nothing happens unless the item overrides this. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }
}
