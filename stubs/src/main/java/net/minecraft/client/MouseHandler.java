// Stand-in for the game's MouseHandler (not the game): the mouse movement gathered since the last frame turns the
// player's view, 0.15 degrees a pixel (the game's default sensitivity), while no screen is open.
package net.minecraft.client;

public class MouseHandler {
    private final Minecraft minecraft;
    private double accumulatedDX, accumulatedDY;

    public MouseHandler(Minecraft minecraft) { this.minecraft = minecraft; }

    /** The mouse moved by this many pixels. */
    public void onMove(double dx, double dy) {
        accumulatedDX += dx;
        accumulatedDY += dy;
    }

    /** Once a frame: turns the view and its previous-frame rotation alike, as the game's Entity.turn does. */
    public void handleAccumulatedMovement() {
        if (minecraft.player != null && minecraft.gui.screen() == null) {
            float dYaw = (float) (accumulatedDX * 0.15), pitch = minecraft.player.getXRot();
            minecraft.player.setYRot(minecraft.player.getYRot() + dYaw);
            minecraft.player.setXRot(pitch + (float) (accumulatedDY * 0.15));
            minecraft.player.yRotO += dYaw;
            minecraft.player.xRotO += minecraft.player.getXRot() - pitch;
        }
        accumulatedDX = accumulatedDY = 0;
    }
}
