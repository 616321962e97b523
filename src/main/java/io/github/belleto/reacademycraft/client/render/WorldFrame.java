package io.github.belleto.reacademycraft.client.render;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.DeltaTracker;

/**
 * Camera, frame timing and pose stack for one world render frame.
 */
public record WorldFrame(Camera camera, DeltaTracker delta, PoseStack pose) {

    public Camera getCamera() {
        return camera;
    }

    /**
     * Returns the tracker, not a float. Callers read the partial tick from it themselves.
     */
    public DeltaTracker getPartialTick() {
        return delta;
    }

    public PoseStack getPoseStack() {
        return pose;
    }
}
