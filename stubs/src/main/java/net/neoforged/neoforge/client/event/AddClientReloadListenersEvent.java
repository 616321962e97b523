// Stand-in for the game/loader type net.neoforged.neoforge.client.event.AddClientReloadListenersEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

public class AddClientReloadListenersEvent extends Event {
    public void addListener(Identifier p0, PreparableReloadListener p1) {}
}
