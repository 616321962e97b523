// Stand-in for the game's ResourceManager (not the game): the resources a reload listener reads (the stand-in has none).
package net.minecraft.server.packs.resources;


public interface ResourceManager {
}
