// Stand-in for the game's built-in items (not the game): the ones the mod names, registered in the item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Items {
    public static final Item AIR = register("air", new Item.Properties());
    public static final Item GOLDEN_SWORD = register("golden_sword", new Item.Properties().stacksTo(1));

    private static Item register(String name, Item.Properties properties) {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
        Item item = new Item(properties.setId(key));
        BuiltInRegistries.ITEM.register(key, item);
        return item;
    }
}
