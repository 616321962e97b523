/*
 * Pairs the name an app uses on the wire and in NBT with its Kind. titleKey derives the
 * translation key, so skill_tree gives academy.app.skill_tree.name.
 */
package io.github.belleto.reacademycraft.terminal;

/** One app of the terminal: the name it goes by on the wire and in NBT, and what opening it does. */
public record TerminalApp(String name, Kind kind) {
    /** What the app opens; the client decides how, except for the skill tree, which the server opens. */
    public enum Kind {
        SKILL_TREE, ABILITY_SETTINGS, VECTOR_ANALYSIS, WIRELESS, FREQ_TRANSMITTER, MEDIA_PLAYER
    }

    public String titleKey() {
        return "academy.app." + name + ".name";
    }
}
