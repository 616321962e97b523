// Stand-in for the game/loader type net.minecraft.client.renderer.item.ItemStackRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.item;


public class ItemStackRenderState {

    public enum FoilType {
        ;
    }
}
