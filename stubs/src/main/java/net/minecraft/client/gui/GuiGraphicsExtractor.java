// Stand-in for the game's GuiGraphicsExtractor (not the game): the GUI pose, scissor stack and element list of one
// frame; fills and text draw nothing.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.Deque;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public final GuiRenderState guiRenderState = new GuiRenderState();
    public final GuiGraphicsExtractor.ScissorStack scissorStack = new ScissorStack();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() { return pose; }

    public void enableScissor(int left, int top, int right, int bottom) {
        scissorStack.push(new ScreenRectangle(left, top, right - left, bottom - top));
    }

    public void disableScissor() { scissorStack.pop(); }

    public void fill(int left, int top, int right, int bottom, int color) {
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
    }

    public static class ScissorStack {
        private final Deque<ScreenRectangle> stack = new ArrayDeque<>();

        /** A nested scissor is clipped to the one around it. */
        public void push(ScreenRectangle rectangle) {
            ScreenRectangle outer = stack.peekLast();
            stack.addLast(outer == null ? rectangle : outer.intersection(rectangle));
        }

        /**
         * Popping an empty stack does nothing here; the game throws an IllegalStateException on
         * underflow.
         */
        public void pop() { stack.pollLast(); }

        /** The active scissor, or null when none is. */
        public ScreenRectangle peek() { return stack.peekLast(); }
    }
}
