// Stand-in for the game's CameraRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.state.level;


public class CameraRenderState {
}
