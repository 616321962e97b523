// Stand-in for the game/loader type com.mojang.blaze3d.vertex.QuadInstance: not the game, only the members the mod calls.
package com.mojang.blaze3d.vertex;


public class QuadInstance {
    public QuadInstance() {}
    public QuadInstance setLightCoords(int p0) { return this; }
    public QuadInstance setOverlayCoords(int p0) { return this; }
}
