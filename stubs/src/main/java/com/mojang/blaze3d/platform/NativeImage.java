// Stand-in for the game/loader type com.mojang.blaze3d.platform.NativeImage: not the game, only the members the mod calls.
package com.mojang.blaze3d.platform;


public class NativeImage {
    protected NativeImage() {}
    public NativeImage(int p0, int p1, boolean p2) {}
    public void setPixel(int p0, int p1, int p2) {}
}
