// Stand-in for the game/loader type net.minecraft.server.permissions.Permissions: not the game, only the members the mod calls.
package net.minecraft.server.permissions;


public class Permissions {
    public static Permission COMMANDS_GAMEMASTER = null;
}
