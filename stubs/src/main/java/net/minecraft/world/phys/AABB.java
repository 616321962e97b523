// Stand-in for the game's AABB (not the game): an immutable axis-aligned box with ray clipping.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public class AABB {
    private static final double EPSILON = 1.0E-7;
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        minX = Math.min(x1, x2);
        minY = Math.min(y1, y2);
        minZ = Math.min(z1, z2);
        maxX = Math.max(x1, x2);
        maxY = Math.max(y1, y2);
        maxZ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) { this(a.x, a.y, a.z, b.x, b.y, b.z); }
    /** The unit box of a block. */
    public AABB(BlockPos p) { this(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1); }

    public static AABB ofSize(Vec3 center, double dx, double dy, double dz) {
        return new AABB(center.x - dx / 2, center.y - dy / 2, center.z - dz / 2, center.x + dx / 2, center.y + dy / 2, center.z + dz / 2);
    }

    public Vec3 getCenter() { return new Vec3((minX + maxX) / 2, (minY + maxY) / 2, (minZ + maxZ) / 2); }
    public AABB inflate(double x, double y, double z) { return new AABB(minX - x, minY - y, minZ - z, maxX + x, maxY + y, maxZ + z); }
    public AABB inflate(double d) { return inflate(d, d, d); }
    public AABB deflate(double x, double y, double z) { return inflate(-x, -y, -z); }
    public AABB move(double dx, double dy, double dz) { return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz); }
    public AABB move(BlockPos p) { return move(p.getX(), p.getY(), p.getZ()); }
    public AABB move(Vec3 v) { return move(v.x, v.y, v.z); }

    /** Grows the box on the side the vector points to. */
    public AABB expandTowards(Vec3 v) {
        return new AABB(minX + Math.min(0, v.x), minY + Math.min(0, v.y), minZ + Math.min(0, v.z),
            maxX + Math.max(0, v.x), maxY + Math.max(0, v.y), maxZ + Math.max(0, v.z));
    }

    /** Open overlap: boxes that only touch do not intersect. */
    public boolean intersects(AABB o) {
        return minX < o.maxX && maxX > o.minX && minY < o.maxY && maxY > o.minY && minZ < o.maxZ && maxZ > o.minZ;
    }

    public boolean contains(double x, double y, double z) { return x >= minX && x < maxX && y >= minY && y < maxY && z >= minZ && z < maxZ; }
    public boolean contains(Vec3 v) { return contains(v.x, v.y, v.z); }

    /** Where the segment from..to first enters the box; empty when it misses or starts inside. */
    public Optional<Vec3> clip(Vec3 from, Vec3 to) {
        double[] best = {1.0};
        return clipFace(from, to, best) == null ? Optional.empty() : Optional.of(lerp(from, to, best[0]));
    }

    /** The nearest entry into any of the boxes, or null. */
    public static BlockHitResult clip(Iterable<AABB> boxes, Vec3 from, Vec3 to, BlockPos pos) {
        double[] best = {1.0};
        Direction face = null;
        for (AABB box : boxes) {
            Direction d = box.move(pos).clipFace(from, to, best);
            if (d != null) face = d;
        }
        return face == null ? null : new BlockHitResult(lerp(from, to, best[0]), face, pos, false);
    }

    private static Vec3 lerp(Vec3 from, Vec3 to, double t) { return from.add(to.subtract(from).scale(t)); }

    /** Checks each face the segment enters; lowers best[0] to the fraction of the nearest hit and returns its face. */
    private Direction clipFace(Vec3 from, Vec3 to, double[] best) {
        double dx = to.x - from.x, dy = to.y - from.y, dz = to.z - from.z;
        Direction hit = null;
        if (dx > EPSILON) hit = face(best, (minX - from.x) / dx, from, dx, dy, dz, 0, Direction.WEST, hit);
        else if (dx < -EPSILON) hit = face(best, (maxX - from.x) / dx, from, dx, dy, dz, 0, Direction.EAST, hit);
        if (dy > EPSILON) hit = face(best, (minY - from.y) / dy, from, dx, dy, dz, 1, Direction.DOWN, hit);
        else if (dy < -EPSILON) hit = face(best, (maxY - from.y) / dy, from, dx, dy, dz, 1, Direction.UP, hit);
        if (dz > EPSILON) hit = face(best, (minZ - from.z) / dz, from, dx, dy, dz, 2, Direction.NORTH, hit);
        else if (dz < -EPSILON) hit = face(best, (maxZ - from.z) / dz, from, dx, dy, dz, 2, Direction.SOUTH, hit);
        return hit;
    }

    private Direction face(double[] best, double t, Vec3 from, double dx, double dy, double dz, int axis, Direction dir, Direction prev) {
        // A hit at t = 0, where the segment starts on the face plane, counts here; the game
        // requires t above 0 and skips it.
        if (t < 0 || t >= best[0]) return prev;
        double x = from.x + dx * t, y = from.y + dy * t, z = from.z + dz * t;
        if (axis != 0 && (x < minX - EPSILON || x > maxX + EPSILON)) return prev;
        if (axis != 1 && (y < minY - EPSILON || y > maxY + EPSILON)) return prev;
        if (axis != 2 && (z < minZ - EPSILON || z > maxZ + EPSILON)) return prev;
        best[0] = t;
        return dir;
    }

    /**
     * Compares with ==, so 0.0 and -0.0 match and NaN never does; the game compares each bound
     * with Double.compare.
     */
    @Override public boolean equals(Object o) {
        return o instanceof AABB b && minX == b.minX && minY == b.minY && minZ == b.minZ && maxX == b.maxX && maxY == b.maxY && maxZ == b.maxZ;
    }
    @Override public int hashCode() { return java.util.Objects.hash(minX, minY, minZ, maxX, maxY, maxZ); }
    @Override public String toString() { return "AABB[" + minX + ", " + minY + ", " + minZ + "] -> [" + maxX + ", " + maxY + ", " + maxZ + "]"; }
}
