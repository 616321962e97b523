// Stand-in for the game's ModelManager (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.resources.model;

import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public class ModelManager {
    /**
     * Always null here.
     */
    public <T> T getStandaloneModel(StandaloneModelKey<T> p0) { return null; }
}
