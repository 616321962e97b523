// Stand-in for the game/loader type net.minecraft.client.input.MouseButtonEvent: not the game, only the members the mod calls.
package net.minecraft.client.input;


public record MouseButtonEvent(double x, double y, MouseButtonInfo buttonInfo) {
    public int button() { return 0; }
    public boolean hasShiftDown() { return false; }
}
