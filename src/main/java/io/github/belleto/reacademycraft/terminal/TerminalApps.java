/*
 * Builds one app per Kind in enum declaration order. byName finds an app by exact, case-sensitive
 * name with a linear scan, so SKILL_TREE or an unknown name returns null.
 */
package io.github.belleto.reacademycraft.terminal;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/** The terminal's apps, one per kind, named after the kind in lower case (e.g. {@code skill_tree}). */
public final class TerminalApps {
    /** In the order the terminal lists them. */
    public static final List<TerminalApp> ALL = Arrays.stream(TerminalApp.Kind.values())
            .map(kind -> new TerminalApp(kind.name().toLowerCase(Locale.ROOT), kind)).toList();

    private TerminalApps() {}

    public static @Nullable TerminalApp byName(String name) {
        for (TerminalApp app : ALL) {
            if (app.name().equals(name)) return app;
        }
        return null;
    }
}
