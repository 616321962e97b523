// Stand-in for the game/loader type net.minecraft.client.renderer.gizmos.DrawableGizmoPrimitives: not the game, only the members the mod calls.
package net.minecraft.client.renderer.gizmos;


public class DrawableGizmoPrimitives {

    public static class Group {
    }
}
