// Stand-in for the game's PreparableReloadListener (not the game): something reloaded with resources.
package net.minecraft.server.packs.resources;


public interface PreparableReloadListener {
}
