// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RenderGuiLayerEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderGuiLayerEvent extends Event {
    public Identifier getName() { return null; }

    public static class Pre extends RenderGuiLayerEvent implements ICancellableEvent {
    }
}
