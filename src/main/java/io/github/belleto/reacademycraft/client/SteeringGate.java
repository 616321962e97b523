/*
 * suspended folds the screen, terminal and focus conditions into one answer. FocusMark tracks, for
 * one key, whether its current press came while the window was gaining focus. A FocusMark needs
 * every press and release passed to event and one tick call per game tick.
 */
package io.github.belleto.reacademycraft.client;

/**
 * Decides when the ability steering keys are read at all: never behind a screen, the terminal or an
 * unfocused window.
 */
public final class SteeringGate {
    /** GLFW key actions. */
    private static final int RELEASE = 0, PRESS = 1;

    private SteeringGate() {}

    public static boolean suspended(boolean screenOpen, boolean terminalOpen, boolean windowActive) {
        return screenOpen || terminalOpen || !windowActive;
    }

    /**
     * One movement key's focus mark: a press that arrives while the window is unfocused, or before a
     * tick has seen the focus come back, is the press that gave focus and must not steer.
     */
    static final class FocusMark {
        /**
         * Set by a press that comes while unfocused; cleared on release or, for a keyboard key, by
         * a later focused tick.
         */
        private boolean marked;
        /** Window focus as the last tick saw it. */
        private boolean focused = true;

        void event(int action, boolean windowActive) {
            if (action == RELEASE) {
                marked = false;
            } else if (action == PRESS && (!windowActive || !focused)) {
                marked = true;
            }
        }

        void tick(boolean windowActive, boolean keyboardKey) {
            // Only a mouse button can be the click that focused the window, so a keyboard key's mark
            // ends with the first focused tick; a mouse mark lasts until its release.
            if (keyboardKey && windowActive && focused) marked = false;
            // Updated after the check above, so that check compares against the previous tick's
            // focus and a keyboard mark survives the very tick focus returns.
            focused = windowActive;
        }

        boolean marked() {
            return marked;
        }
    }
}
