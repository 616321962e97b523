// Stand-in for the game/loader type net.minecraft.util.Mth: not the game, only the members the mod calls.
package net.minecraft.util;


public class Mth {
    public static float DEG_TO_RAD = 0F;
    public static float PI = 0F;
    public static float RAD_TO_DEG = 0F;
    public static double atan2(double p0, double p1) { throw new UnsupportedOperationException("stand-in: atan2"); }
    public static int ceil(double p0) { throw new UnsupportedOperationException("stand-in: ceil"); }
    public static double clamp(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: clamp"); }
    public static float clamp(float p0, float p1, float p2) { throw new UnsupportedOperationException("stand-in: clamp"); }
    public static int clamp(int p0, int p1, int p2) { throw new UnsupportedOperationException("stand-in: clamp"); }
    public static float cos(double p0) { throw new UnsupportedOperationException("stand-in: cos"); }
    public static float degreesDifferenceAbs(float p0, float p1) { throw new UnsupportedOperationException("stand-in: degreesDifferenceAbs"); }
    public static int floor(double p0) { throw new UnsupportedOperationException("stand-in: floor"); }
    public static float lerp(float p0, float p1, float p2) { throw new UnsupportedOperationException("stand-in: lerp"); }
    public static float rotLerp(float p0, float p1, float p2) { throw new UnsupportedOperationException("stand-in: rotLerp"); }
    public static float sin(double p0) { throw new UnsupportedOperationException("stand-in: sin"); }
    public static float sqrt(float p0) { throw new UnsupportedOperationException("stand-in: sqrt"); }
    public static double square(double p0) { throw new UnsupportedOperationException("stand-in: square"); }
    public static float wrapDegrees(float p0) { throw new UnsupportedOperationException("stand-in: wrapDegrees"); }
}
