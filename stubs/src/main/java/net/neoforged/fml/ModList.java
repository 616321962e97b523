// Stand-in for the game/loader type net.neoforged.fml.ModList: not the game, only the members the mod calls.
package net.neoforged.fml;

import java.util.Optional;

public class ModList {
    public static ModList get() { return null; }
    public Optional<? extends ModContainer> getModContainerById(String p0) { return null; }
    public boolean isLoaded(String p0) { return false; }
}
