/*
 * Holds the texture ids of the terminal-style settings windows, all built by one helper from a
 * short name.
 */
package io.github.belleto.reacademycraft.client;

import net.minecraft.resources.Identifier;

/** The textures of the terminal's settings windows, shared by every terminal-style app screen. */
public final class TerminalSettingsScreen {
    /** The 742 x 923 window: title rows 0-40, header rows 100-110, body from row 89. */
    public static final Identifier WINDOW = texture("window");
    /** The scroll thumb, drawn 9 x 96. */
    public static final Identifier ROLLBAR = texture("rollbar");
    /** Check boxes, drawn 35 x 35. */
    public static final Identifier CHECK_TRUE = texture("check_true");
    public static final Identifier CHECK_FALSE = texture("check_false");

    private TerminalSettingsScreen() {}

    /**
     * Maps a name to academy:textures/guis/settings/<name>.png; every constant above comes from
     * here.
     */
    private static Identifier texture(String name) {
        return Identifier.fromNamespaceAndPath("academy", "textures/guis/settings/" + name + ".png");
    }
}
