// Stand-in for the game's FogData (not the game): fog distances a fog event adjusts.
package net.minecraft.client.renderer.fog;


public class FogData {
    public float cloudEnd;
    public float environmentalEnd;
    public float environmentalStart;
    public float renderDistanceEnd;
    public float skyEnd;
}
