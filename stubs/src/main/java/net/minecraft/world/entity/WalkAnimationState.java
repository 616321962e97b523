// Stand-in for the game's WalkAnimationState (not the game): limb swing speed easing toward the movement speed.
package net.minecraft.world.entity;

public class WalkAnimationState {
    private float speed;
    private float position;

    /**
     * The game also keeps the previous speed for interpolation.
     */
    public void update(float targetSpeed, float factor, float scale) {
        speed += (Math.min(targetSpeed * scale, 1.0F) - speed) * factor;
        position += speed;
    }

}
