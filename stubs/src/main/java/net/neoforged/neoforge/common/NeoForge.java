// Stand-in for the game/loader type net.neoforged.neoforge.common.NeoForge: not the game, only the members the mod calls.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public class NeoForge {
    public static IEventBus EVENT_BUS = null;
}
