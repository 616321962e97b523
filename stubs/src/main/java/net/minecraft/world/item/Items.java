// Stand-in for the game's built-in items (not the game): the ones the mod names, and stone's block item (what a
// broken block of the stand-in's floor drops), registered in the item registry.
package net.minecraft.world.item;

import java.util.function.Function;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Blocks;

public class Items {
    public static final Item AIR = register("air", Item::new, new Item.Properties());
    /**
     * A plain item here, while the game's golden sword also carries tool, weapon and durability
     * properties.
     */
    public static final Item GOLDEN_SWORD = register("golden_sword", Item::new, new Item.Properties().stacksTo(1));
    public static final Item STONE = register("stone", p -> new BlockItem(Blocks.STONE, p),
            new Item.Properties().useBlockDescriptionPrefix());

    private static Item register(String name, Function<Item.Properties, Item> factory, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = factory.apply(properties.setId(key));
        BuiltInRegistries.ITEM.register(key, item);
        return item;
    }
}
