// Stand-in for the game/loader type net.minecraft.client.resources.model.ModelManager: not the game, only the members the mod calls.
package net.minecraft.client.resources.model;

import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;

public class ModelManager {
    public <T> T getStandaloneModel(StandaloneModelKey<T> p0) { return null; }
}
