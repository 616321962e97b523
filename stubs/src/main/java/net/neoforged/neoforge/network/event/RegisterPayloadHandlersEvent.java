// Stand-in for the game/loader type net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event {
    public PayloadRegistrar registrar(String p0) { return null; }
}
