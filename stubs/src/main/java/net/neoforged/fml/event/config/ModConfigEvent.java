// Stand-in for the game/loader type net.neoforged.fml.event.config.ModConfigEvent: not the game, only the members the mod calls.
package net.neoforged.fml.event.config;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.config.ModConfig;

public abstract class ModConfigEvent extends Event {
    public ModConfig getConfig() { return null; }

    public static class Loading extends ModConfigEvent {
    }

    public static class Reloading extends ModConfigEvent {
    }
}
