// Stand-in for the game's ResourceManagerReloadListener (not the game): a reload listener called with the resource manager.
package net.minecraft.server.packs.resources;


public interface ResourceManagerReloadListener extends PreparableReloadListener {
    void onResourceManagerReload(ResourceManager rm);
}
