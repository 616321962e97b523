// Stand-in for the game/loader type net.minecraft.core.registries.Registries: not the game, only the members the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public class Registries {
    public static ResourceKey<Registry<Block>> BLOCK = null;
    public static ResourceKey<Registry<DamageType>> DAMAGE_TYPE = null;
    public static ResourceKey<Registry<DataComponentType<?>>> DATA_COMPONENT_TYPE = null;
    public static ResourceKey<Registry<Item>> ITEM = null;
    public static ResourceKey<Registry<MobEffect>> MOB_EFFECT = null;
}
