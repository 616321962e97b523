// Stand-in for the game/loader type net.minecraft.world.level.border.WorldBorder: not the game, only the members the mod calls.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    public boolean isWithinBounds(BlockPos p0) { throw new UnsupportedOperationException("stand-in: isWithinBounds"); }
}
