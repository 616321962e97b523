// Stand-in for the game's VoxelShape (not the game): a block's shape as boxes in block-local coordinates (see Shapes).
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) { this.boxes = List.copyOf(boxes); }

    public boolean isEmpty() { return boxes.isEmpty(); }
    public List<AABB> toAabbs() { return boxes; }

    /** The ray's entry into this shape placed at pos, or null; a ray starting inside hits where it starts. */
    public BlockHitResult clip(Vec3 from, Vec3 to, BlockPos pos) {
        // Unlike the game, a near-zero-length ray is not rejected first, and the inside test uses
        // from itself, not a point nudged along the ray.
        for (AABB box : boxes) {
            if (box.move(pos).contains(from)) {
                Vec3 back = from.subtract(to);
                return new BlockHitResult(from, Direction.getApproximateNearest(back.x, back.y, back.z), pos, true);
            }
        }
        return AABB.clip(boxes, from, to, pos);
    }
}
