// Stand-in for the game/loader type net.minecraft.world.phys.Vec3: not the game, only the members the mod calls.
package net.minecraft.world.phys;

import net.minecraft.core.Position;

public class Vec3 implements Position {
    protected Vec3() {}
    public Vec3(double p0, double p1, double p2) {}
    public double x;
    public double y;
    public double z;
    public static Vec3 ZERO = null;
    public Vec3 add(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: add"); }
    public Vec3 add(Vec3 p0) { throw new UnsupportedOperationException("stand-in: add"); }
    public Vec3 cross(Vec3 p0) { throw new UnsupportedOperationException("stand-in: cross"); }
    public static Vec3 directionFromRotation(float p0, float p1) { throw new UnsupportedOperationException("stand-in: directionFromRotation"); }
    public double distanceTo(Vec3 p0) { throw new UnsupportedOperationException("stand-in: distanceTo"); }
    public double distanceToSqr(Vec3 p0) { throw new UnsupportedOperationException("stand-in: distanceToSqr"); }
    public double dot(Vec3 p0) { throw new UnsupportedOperationException("stand-in: dot"); }
    public double horizontalDistance() { throw new UnsupportedOperationException("stand-in: horizontalDistance"); }
    public double horizontalDistanceSqr() { throw new UnsupportedOperationException("stand-in: horizontalDistanceSqr"); }
    public double length() { throw new UnsupportedOperationException("stand-in: length"); }
    public double lengthSqr() { throw new UnsupportedOperationException("stand-in: lengthSqr"); }
    public Vec3 multiply(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: multiply"); }
    public Vec3 normalize() { throw new UnsupportedOperationException("stand-in: normalize"); }
    public Vec3 scale(double p0) { throw new UnsupportedOperationException("stand-in: scale"); }
    public Vec3 subtract(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: subtract"); }
    public Vec3 subtract(Vec3 p0) { throw new UnsupportedOperationException("stand-in: subtract"); }
    public Vec3 xRot(float p0) { throw new UnsupportedOperationException("stand-in: xRot"); }
    public Vec3 yRot(float p0) { throw new UnsupportedOperationException("stand-in: yRot"); }
}
