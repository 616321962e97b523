// Stand-in for the game/loader type net.minecraft.client.renderer.fog.FogData: not the game, only the members the mod calls.
package net.minecraft.client.renderer.fog;


public class FogData {
    public float cloudEnd;
    public float environmentalEnd;
    public float environmentalStart;
    public float renderDistanceEnd;
    public float skyEnd;
}
