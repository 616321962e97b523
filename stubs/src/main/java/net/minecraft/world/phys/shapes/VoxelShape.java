// Stand-in for the game/loader type net.minecraft.world.phys.shapes.VoxelShape: not the game, only the members the mod calls.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.world.phys.AABB;

public abstract class VoxelShape {
    public boolean isEmpty() { throw new UnsupportedOperationException("stand-in: isEmpty"); }
    public List<AABB> toAabbs() { throw new UnsupportedOperationException("stand-in: toAabbs"); }
}
