// Stand-in for the game's Permission (not the game): something a command source may or may not be allowed.
package net.minecraft.server.permissions;

public interface Permission {
}
