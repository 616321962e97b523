// Stand-in for the game/loader type net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.blockentity.state;


public class BlockEntityRenderState {
    public BlockEntityRenderState() {}
    public int lightCoords;
}
