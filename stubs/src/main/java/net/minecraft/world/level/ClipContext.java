// Stand-in for the game's ClipContext (not the game): a ray segment and which block and fluid shapes stop it.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * getBlockShape ignores the collision context here, while the game takes the COLLIDER shape with
 * the ray's CollisionContext.
 */
public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final ClipContext.Block block;
    private final ClipContext.Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, Entity entity) {
        this(from, to, block, fluid, entity == null ? CollisionContext.empty() : CollisionContext.of(entity));
    }

    public ClipContext(Vec3 from, Vec3 to, ClipContext.Block block, ClipContext.Fluid fluid, CollisionContext collisionContext) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = collisionContext;
    }

    public Vec3 getFrom() { return from; }

    public Vec3 getTo() { return to; }

    public CollisionContext getCollisionContext() { return collisionContext; }

    public VoxelShape getBlockShape(BlockState state, BlockGetter level, BlockPos pos) { return state.getCollisionShape(level, pos); }

    /** A picked fluid stops the ray at its surface height. */
    public VoxelShape getFluidShape(FluidState state, BlockGetter level, BlockPos pos) {
        return fluid == Fluid.ANY && !state.isEmpty()
                ? Shapes.create(new AABB(0, 0, 0, 1, state.getHeight(level, pos), 1)) : Shapes.empty();
    }

    public enum Block {
        /**
         * Only COLLIDER here; the game's enum also has OUTLINE, VISUAL and FALLDAMAGE_RESETTING.
         */
        COLLIDER;
    }

    public enum Fluid {
        NONE, ANY;
    }
}
