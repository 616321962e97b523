// Stand-in for the game/loader type net.minecraft.server.packs.resources.PreparableReloadListener: not the game, only the members the mod calls.
package net.minecraft.server.packs.resources;


public interface PreparableReloadListener {
}
