// Stand-in for the game's MouseButtonEvent (not the game): a mouse click at a GUI position.
package net.minecraft.client.input;

public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    private static final int MOD_SHIFT = 1;

    public int button() { return buttonInfo.button(); }

    public boolean hasShiftDown() { return (buttonInfo.modifiers() & MOD_SHIFT) != 0; }
}
