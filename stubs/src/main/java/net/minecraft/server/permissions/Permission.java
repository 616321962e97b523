// Stand-in for the game/loader type net.minecraft.server.permissions.Permission: not the game, only the members the mod calls.
package net.minecraft.server.permissions;


public interface Permission {
}
