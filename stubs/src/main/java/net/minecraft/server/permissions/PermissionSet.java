// Stand-in for the game/loader type net.minecraft.server.permissions.PermissionSet: not the game, only the members the mod calls.
package net.minecraft.server.permissions;


public interface PermissionSet {
    public default boolean hasPermission(Permission p0) { throw new UnsupportedOperationException("stand-in: hasPermission"); }
}
