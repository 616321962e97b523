// Stand-in for the game/loader type net.minecraft.client.renderer.block.MovingBlockRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.block;


public class MovingBlockRenderState {
}
