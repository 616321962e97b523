// Stand-in for the game/loader type net.minecraft.client.model.geom.builders.CubeDeformation: not the game, only the members the mod calls.
package net.minecraft.client.model.geom.builders;


public class CubeDeformation {
    public static CubeDeformation NONE = null;
}
