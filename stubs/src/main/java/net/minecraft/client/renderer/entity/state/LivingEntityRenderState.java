// Stand-in for the game/loader type net.minecraft.client.renderer.entity.state.LivingEntityRenderState: not the game, only the members the mod calls.
package net.minecraft.client.renderer.entity.state;


public class LivingEntityRenderState extends EntityRenderState {
    public LivingEntityRenderState() {}
    public float bodyRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float xRot;
    public float yRot;
}
