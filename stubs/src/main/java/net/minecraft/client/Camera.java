// Stand-in for the game/loader type net.minecraft.client.Camera: not the game, only the members the mod calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

public class Camera {
    public Vec3 position() { return null; }
    public float xRot() { return 0F; }
    public float yRot() { return 0F; }
}
