// Stand-in for the game/loader type net.minecraft.util.ARGB: not the game, only the members the mod calls.
package net.minecraft.util;


public class ARGB {
    public static int colorFromFloat(float p0, float p1, float p2, float p3) { throw new UnsupportedOperationException("stand-in: colorFromFloat"); }
}
