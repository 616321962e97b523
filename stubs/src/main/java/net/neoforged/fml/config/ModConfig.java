// Stand-in for the game/loader type net.neoforged.fml.config.ModConfig: not the game, only the members the mod calls.
package net.neoforged.fml.config;


public final class ModConfig {
    public String getFileName() { return null; }
    public IConfigSpec getSpec() { return null; }

    public enum Type {
        STARTUP;
    }
}
