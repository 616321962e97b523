// Stand-in for the game's ItemStackRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.item;


public class ItemStackRenderState {

    public enum FoilType {
        ;
    }
}
