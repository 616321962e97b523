// Stand-in for the game/loader type net.neoforged.neoforge.client.event.ClientTickEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public abstract class ClientTickEvent extends Event {

    public static class Post extends ClientTickEvent {
    }

    public static class Pre extends ClientTickEvent {
    }
}
