// Stand-in for the loader's RegisterPayloadHandlersEvent (not the loader): a mod-bus event handing out registrars.
package net.neoforged.neoforge.network.event;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class RegisterPayloadHandlersEvent extends Event implements IModBusEvent {
    /** A registrar whose payloads carry {@code version}. */
    public PayloadRegistrar registrar(String version) { return new PayloadRegistrar(version); }
}
