// Stand-in for the game/loader type net.neoforged.neoforge.event.server.ServerStoppedEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.server;


public class ServerStoppedEvent extends ServerLifecycleEvent {
}
