// Stand-in for the game's ARGB (not the game): packs colour channels into an int.
package net.minecraft.util;

public final class ARGB {
    private ARGB() {}

    public static int colorFromFloat(float a, float r, float g, float b) {
        return channel(a) << 24 | channel(r) << 16 | channel(g) << 8 | channel(b);
    }

    private static int channel(float v) { return Math.round(Mth.clamp(v, 0.0F, 1.0F) * 255.0F); }
}
