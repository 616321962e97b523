// Stand-in for the game's BlockEntityRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.blockentity.state;


public class BlockEntityRenderState {
    public BlockEntityRenderState() {}
    public int lightCoords;
}
