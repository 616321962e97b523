// Stand-in for the game's AvatarRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity.state;


public class AvatarRenderState extends LivingEntityRenderState {
    public int id;
}
