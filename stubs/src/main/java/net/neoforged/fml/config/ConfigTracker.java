// Stand-in for the loader's ConfigTracker (not the loader): every registered config, loaded from the config dir.
// STARTUP configs load as soon as they are registered; the host loads the others with loadConfigs(type).
// Each load posts ModConfigEvent.Loading (a later one Reloading) on the owning mod's bus.
package net.neoforged.fml.config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.config.ModConfigEvent;

public final class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();
    private final List<ModConfig> configs = new CopyOnWriteArrayList<>();

    private ConfigTracker() {}

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        for (ModConfig other : configs)
            if (other.getFileName().equals(fileName)) {
                // The same mod setting up again replaces its file; another mod claiming it is an error.
                if (!other.getModId().equals(container.getModId()))
                    throw new IllegalStateException("Config file " + fileName + " is already registered by " + other.getModId());
                // The loader instead throws for any repeated file name, even one from the same
                // mod.
                configs.remove(other);
            }
        ModConfig config = new ModConfig(type, spec, container, fileName);
        configs.add(config);
        if (type == ModConfig.Type.STARTUP) load(config);
        return config;
    }

    /** Loads (or reloads) every config of {@code type}, in registration order. */
    public void loadConfigs(ModConfig.Type type) {
        for (ModConfig config : configs)
            if (config.getType() == type) load(config);
    }

    public List<ModConfig> configs() { return new ArrayList<>(configs); }

    private static void load(ModConfig config) {
        config.getSpec().load(config.getFullPath());
        boolean first = !config.loaded;
        config.loaded = true;
        config.getContainer().getEventBus().post(first ? new ModConfigEvent.Loading(config) : new ModConfigEvent.Reloading(config));
    }
}
