// Stand-in for the game/loader type net.minecraft.util.LightCoordsUtil: not the game, only the members the mod calls.
package net.minecraft.util;


public class LightCoordsUtil {
    public static int block(int p0) { throw new UnsupportedOperationException("stand-in: block"); }
    public static int pack(int p0, int p1) { throw new UnsupportedOperationException("stand-in: pack"); }
    public static int sky(int p0) { throw new UnsupportedOperationException("stand-in: sky"); }
}
