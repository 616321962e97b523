// Stand-in for the game's BlockItem (not the game): the item form of a block; block entity data saved onto a stack
// travels in its block-entity-data component (the saved tag plus the block entity type's id).
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.TagValueOutput;

public class BlockItem extends Item {
    public static final DataComponentType<CompoundTag> BLOCK_ENTITY_DATA =
            DataComponentType.<CompoundTag>builder().persistent(CompoundTag.CODEC).build();
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block getBlock() { return block; }

    public static void setBlockEntityData(ItemStack stack, BlockEntityType<?> type, TagValueOutput output) {
        CompoundTag tag = output.buildResult();
        if (tag.isEmpty()) {
            stack.remove(BLOCK_ENTITY_DATA);
            return;
        }
        Identifier id = BuiltInRegistries.lookup(Registries.BLOCK_ENTITY_TYPE).getKey(type);
        if (id != null) tag.putString("id", id.toString());
        stack.set(BLOCK_ENTITY_DATA, tag);
    }
}
