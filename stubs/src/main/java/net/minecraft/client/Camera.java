// Stand-in for the game's Camera (not the game): looks from the camera entity's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /**
     * Always the eyes, without the game's third-person pull-back.
     */
    public Vec3 position() {
        Entity entity = Minecraft.getInstance().getCameraEntity();
        return entity == null ? Vec3.ZERO : entity.getEyePosition();
    }

    public float xRot() {
        Entity entity = Minecraft.getInstance().getCameraEntity();
        return entity == null ? 0.0F : entity.getXRot();
    }

    public float yRot() {
        Entity entity = Minecraft.getInstance().getCameraEntity();
        return entity == null ? 0.0F : entity.getYRot();
    }
}
