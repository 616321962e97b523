// Stand-in for the game's PermissionSet (not the game): the permissions a player or command source holds.
package net.minecraft.server.permissions;

public interface PermissionSet {
    boolean hasPermission(Permission permission);

    /** Operator level 0 (plain player) to 4 (owner); a level grants every {@link Permissions.CommandLevel} at or below it. */
    static PermissionSet forLevel(int level) {
        return permission -> permission instanceof Permissions.CommandLevel required && level >= required.level();
    }
}
