// Stand-in for the game/loader type net.neoforged.fml.config.ConfigTracker: not the game, only the members the mod calls.
package net.neoforged.fml.config;

import net.neoforged.fml.ModContainer;

public class ConfigTracker {
    public static ConfigTracker INSTANCE = null;
    public ModConfig registerConfig(ModConfig.Type p0, IConfigSpec p1, ModContainer p2, String p3) { return null; }
}
