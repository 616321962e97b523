// Stand-in for the game/loader type net.neoforged.neoforge.event.server.ServerLifecycleEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.server;

import net.neoforged.bus.api.Event;

public abstract class ServerLifecycleEvent extends Event {
}
