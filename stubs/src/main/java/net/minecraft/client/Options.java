// Stand-in for the game/loader type net.minecraft.client.Options: not the game, only the members the mod calls.
package net.minecraft.client;


public class Options {
    public KeyMapping keyDown;
    public KeyMapping keyJump;
    public KeyMapping keyLeft;
    public KeyMapping keyRight;
    public KeyMapping keyShift;
    public KeyMapping keySprint;
    public KeyMapping keyUp;
    public String languageCode;
    public CameraType getCameraType() { return null; }
}
