// Stand-in for the game's Blocks (not the game): the few blocks a stand-in world is built from, registered by id.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluids;

public final class Blocks {
    public static final Block AIR = register("air", BlockBehaviour.Properties.of().air());
    public static final Block STONE = register("stone", BlockBehaviour.Properties.of().strength(1.5F, 6.0F));
    public static final Block DIRT = register("dirt", BlockBehaviour.Properties.of().strength(0.5F));
    public static final Block GRASS_BLOCK = register("grass_block", BlockBehaviour.Properties.of().strength(0.6F));
    public static final Block IRON_BLOCK = register("iron_block", BlockBehaviour.Properties.of().strength(5.0F, 6.0F));
    public static final Block BEDROCK = register("bedrock", BlockBehaviour.Properties.of().strength(-1.0F, 3600000.0F));
    public static final Block WATER = register("water", BlockBehaviour.Properties.of().liquid(Fluids.WATER).strength(100.0F));
    public static final Block LAVA = register("lava", BlockBehaviour.Properties.of().liquid(Fluids.LAVA).strength(100.0F).lightLevel(15));
    public static final Block NETHER_PORTAL = register("nether_portal",
            BlockBehaviour.Properties.of().noCollision().strength(-1.0F, 0.0F).lightLevel(11));

    private Blocks() {
    }

    private static Block register(String name, BlockBehaviour.Properties properties) {
        ResourceKey<Block> key = ResourceKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
        Block block = new Block(properties.setId(key));
        BuiltInRegistries.BLOCK.register(key, block);
        return block;
    }
}
