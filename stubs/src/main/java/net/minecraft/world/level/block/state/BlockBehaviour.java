// Stand-in for the game's BlockBehaviour (not the game): the per-block properties block states read.
package net.minecraft.world.level.block.state;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionResult;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
    }

    public static class Properties {
        ResourceKey<Block> id;
        float destroyTime;
        float explosionResistance;
        boolean air;
        boolean replaceable;
        boolean hasCollision = true;
        int lightEmission;
        Fluid fluid = Fluids.EMPTY;

        public static BlockBehaviour.Properties of() { return new Properties(); }

        public BlockBehaviour.Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        /** Destroy time -1 marks an unbreakable block. */
        public BlockBehaviour.Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public BlockBehaviour.Properties strength(float strength) { return strength(strength, strength); }

        /**
         * Unlike the game, where air() only sets the air flag, this stub also makes the block
         * replaceable and collisionless.
         */
        public BlockBehaviour.Properties air() {
            this.air = true;
            return replaceable().noCollision();
        }

        public BlockBehaviour.Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public BlockBehaviour.Properties noCollision() {
            this.hasCollision = false;
            return this;
        }

        public BlockBehaviour.Properties lightLevel(int emission) {
            this.lightEmission = emission;
            return this;
        }

        /** A block standing for a still fluid: replaceable, without collision, holding the fluid's source state. */
        public BlockBehaviour.Properties liquid(Fluid fluid) {
            // The game's liquid() takes no fluid and only sets a flag; here the fluid is kept and
            // read by BlockState.getFluidState.
            this.fluid = fluid;
            return replaceable().noCollision();
        }
    }

    /** A right click with nothing the held item handles; the block does nothing unless it overrides this. */
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }
}
