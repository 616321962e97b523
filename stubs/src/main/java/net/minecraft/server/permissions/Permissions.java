// Stand-in for the game's Permissions (not the game): the operator-level permissions the mod checks.
package net.minecraft.server.permissions;

public final class Permissions {
    /** A permission held by every source whose operator level is at least {@code level}. */
    public record CommandLevel(int level) implements Permission {
    }

    public static final Permission COMMANDS_GAMEMASTER = new CommandLevel(2);

    private Permissions() {
    }
}
