// Stand-in for the game/loader type net.neoforged.neoforge.event.server.ServerAboutToStartEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.server;


public class ServerAboutToStartEvent extends ServerLifecycleEvent {
}
