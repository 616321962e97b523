// Stand-in for the game's BuiltInRegistries (not the game): one registry per key, made on first use; data-driven
// registries (damage types) live here too.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private static final Map<ResourceKey<?>, Registry<?>> REGISTRIES = new ConcurrentHashMap<>();
    public static final Registry<MobEffect> MOB_EFFECT = lookup(Registries.MOB_EFFECT);
    public static final Registry<Item> ITEM = lookup(Registries.ITEM);
    public static final Registry<Block> BLOCK = lookup(Registries.BLOCK);
    public static final Registry<EntityType<?>> ENTITY_TYPE = lookup(Registries.ENTITY_TYPE);

    private BuiltInRegistries() {}

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static <T> Registry<T> lookup(ResourceKey<? extends Registry<? extends T>> key) {
        // Any key gets a registry on first call, damage types included; the game keeps data-driven
        // registries out of BuiltInRegistries.
        return (Registry<T>) REGISTRIES.computeIfAbsent(key, k -> new MappedRegistry((ResourceKey) k));
    }
}
