// Stand-in for the game's MovingBlockRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.block;


public class MovingBlockRenderState {
}
