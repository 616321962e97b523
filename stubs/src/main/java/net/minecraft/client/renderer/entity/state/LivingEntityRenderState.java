// Stand-in for the game's LivingEntityRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.entity.state;


public class LivingEntityRenderState extends EntityRenderState {
    public LivingEntityRenderState() {}
    public float bodyRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
    public float xRot;
    public float yRot;
}
