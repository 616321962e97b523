// Stand-in for the game/loader type net.minecraft.world.level.block.state.BlockBehaviour: not the game, only the members the mod calls.
package net.minecraft.world.level.block.state;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;

public abstract class BlockBehaviour {

    public static class Properties {
        public static BlockBehaviour.Properties of() { throw new UnsupportedOperationException("stand-in: of"); }
        public BlockBehaviour.Properties setId(ResourceKey<Block> p0) { throw new UnsupportedOperationException("stand-in: setId"); }
    }
}
