// Stand-in for the game's DrawableGizmoPrimitives (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.gizmos;


public class DrawableGizmoPrimitives {

    public static class Group {
    }
}
