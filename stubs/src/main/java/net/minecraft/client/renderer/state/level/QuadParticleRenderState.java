// Stand-in for the game/loader type net.minecraft.client.renderer.state.level.QuadParticleRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.state.level;


public class QuadParticleRenderState {
}
