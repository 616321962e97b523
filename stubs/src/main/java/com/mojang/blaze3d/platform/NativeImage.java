// Stand-in for the game's NativeImage (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.platform;


public class NativeImage {
    protected NativeImage() {}
    public NativeImage(int p0, int p1, boolean p2) {}
    /**
     * Stores nothing here, unlike the game's image.
     */
    public void setPixel(int p0, int p1, int p2) {}
}
