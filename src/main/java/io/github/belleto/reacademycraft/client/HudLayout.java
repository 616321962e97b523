/*
 * Computes the GUI-pixel position of each ability HUD part from the scaled screen width and
 * height; left and top are asked separately for each part.
 */
package io.github.belleto.reacademycraft.client;

/** GUI-pixel anchors of the ability HUD parts, from the scaled screen size. */
public final class HudLayout {
    /** Parts of the ability HUD. */
    public enum Node {
        /** The CP/overload bar, top right; 964 x 240 units drawn at 0.2. */
        CPBAR,
        /** The key hint column, right edge above the bottom. */
        KEYHINT,
        /** The skill progress bar, centred above the hotbar. */
        PROGBAR
    }

    /** Width of the CP bar on screen: 964 units at 0.2. */
    static final float CPBAR_W = 192.8f;
    static final float KEYHINT_W = 96f, KEYHINT_H = 100f;
    static final float PROGBAR_W = 120f;
    static final float MARGIN = 2f;

    private HudLayout() {}

    public static float left(Node node, int width) {
        return switch (node) {
            // On a 480-pixel wide screen, the CP bar starts at 480 − 192.8 − 2 = 285.2.
            case CPBAR -> width - CPBAR_W - MARGIN;
            case KEYHINT -> width - KEYHINT_W - MARGIN;
            // Centred: on a 480-pixel wide screen, (480 − 120) / 2 = 180.
            case PROGBAR -> (width - PROGBAR_W) / 2f;
        };
    }

    public static float top(Node node, int height) {
        return switch (node) {
            case CPBAR -> MARGIN;
            // Kept below the CP block (about 50 px) even on the smallest screens.
            case KEYHINT -> Math.max(56f, height - KEYHINT_H - 8f);
            // Above the hotbar, the health rows and the experience bar.
            case PROGBAR -> height - 60f;
        };
    }
}
