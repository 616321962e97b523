// Stand-in for the game/loader type net.minecraft.world.phys.AABB: not the game, only the members the mod calls.
package net.minecraft.world.phys;

import java.util.Optional;

public class AABB {
    protected AABB() {}
    public AABB(double p0, double p1, double p2, double p3, double p4, double p5) {}
    public AABB(Vec3 p0, Vec3 p1) {}
    public double maxX;
    public double maxY;
    public double maxZ;
    public double minX;
    public double minY;
    public double minZ;
    public Optional<Vec3> clip(Vec3 p0, Vec3 p1) { throw new UnsupportedOperationException("stand-in: clip"); }
    public AABB deflate(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: deflate"); }
    public AABB expandTowards(Vec3 p0) { throw new UnsupportedOperationException("stand-in: expandTowards"); }
    public Vec3 getCenter() { throw new UnsupportedOperationException("stand-in: getCenter"); }
    public AABB inflate(double p0) { throw new UnsupportedOperationException("stand-in: inflate"); }
    public boolean intersects(AABB p0) { throw new UnsupportedOperationException("stand-in: intersects"); }
    public AABB move(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: move"); }
    public AABB move(net.minecraft.core.BlockPos p0) { throw new UnsupportedOperationException("stand-in: move"); }
    public AABB move(Vec3 p0) { throw new UnsupportedOperationException("stand-in: move"); }
}
