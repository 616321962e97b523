// Stand-in for the loader's ModList (not the loader): the containers created so far, by mod id.
package net.neoforged.fml;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Map<String, ModContainer> mods = new ConcurrentHashMap<>();

    private ModList() {}

    public static ModList get() { return INSTANCE; }

    /** A later container with the same id replaces the earlier one (a host may set the mod up again). */
    void add(ModContainer container) { mods.put(container.getModId(), container); }

    public Optional<? extends ModContainer> getModContainerById(String modId) {
        return Optional.ofNullable(mods.get(modId));
    }

    public boolean isLoaded(String modId) { return mods.containsKey(modId); }
}
