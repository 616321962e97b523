// Stand-in for the game's Window (not the game): the GUI-scaled window size (854x480 at scale 2).
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed here; the game derives it from the framebuffer and the scale.
     */
    private int guiScaledWidth = 427;
    private int guiScaledHeight = 240;

    public int getGuiScaledWidth() { return guiScaledWidth; }

    public int getGuiScaledHeight() { return guiScaledHeight; }

    public void setGuiScaledSize(int width, int height) {
        this.guiScaledWidth = width;
        this.guiScaledHeight = height;
    }
}
