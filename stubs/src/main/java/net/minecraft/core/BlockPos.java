// Stand-in for the game/loader type net.minecraft.core.BlockPos: not the game, only the members the mod calls.
package net.minecraft.core;


public class BlockPos extends Vec3i {
    public static BlockPos containing(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: containing"); }
    public static BlockPos containing(Position p0) { throw new UnsupportedOperationException("stand-in: containing"); }
    public BlockPos immutable() { throw new UnsupportedOperationException("stand-in: immutable"); }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {}
        public BlockPos immutable() { throw new UnsupportedOperationException("stand-in: immutable"); }
        public BlockPos.MutableBlockPos set(int p0, int p1, int p2) { throw new UnsupportedOperationException("stand-in: set"); }
    }
}
