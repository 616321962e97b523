// Stand-in for the game's ScreenRectangle (not the game): an axis-aligned GUI rectangle.
package net.minecraft.client.gui.navigation;

public record ScreenRectangle(int left, int top, int width, int height) {
    /** The overlap of both rectangles; empty (zero size) when they do not overlap. */
    public ScreenRectangle intersection(ScreenRectangle other) {
        int l = Math.max(left, other.left), t = Math.max(top, other.top);
        int r = Math.min(left + width, other.left + other.width), b = Math.min(top + height, other.top + other.height);
        // No overlap gives a zero-size rectangle here; the game's intersection returns null
        // instead.
        return new ScreenRectangle(l, t, Math.max(0, r - l), Math.max(0, b - t));
    }
}
