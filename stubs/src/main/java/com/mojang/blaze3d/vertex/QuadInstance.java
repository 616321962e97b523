// Stand-in for the game's QuadInstance (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.vertex;


public class QuadInstance {
    public QuadInstance() {}
    public QuadInstance setLightCoords(int p0) { return this; }
    public QuadInstance setOverlayCoords(int p0) { return this; }
}
