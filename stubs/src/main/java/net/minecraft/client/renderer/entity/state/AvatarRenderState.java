// Stand-in for the game/loader type net.minecraft.client.renderer.entity.state.AvatarRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity.state;


public class AvatarRenderState extends LivingEntityRenderState {
    public int id;
}
