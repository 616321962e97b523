// Stand-in for the game/loader type net.neoforged.neoforge.event.server.ServerStoppingEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.server;


public class ServerStoppingEvent extends ServerLifecycleEvent {
}
