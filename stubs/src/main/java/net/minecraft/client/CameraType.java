// Stand-in for the game/loader type net.minecraft.client.CameraType: not the game, only the members the mod calls.
package net.minecraft.client;


public enum CameraType {
    ;
    public boolean isFirstPerson() { return false; }
}
