// Stand-in for the loader's NeoForge class (not the loader): the game event bus. Mod-bus events are refused here,
// so a listener routed to the wrong bus fails loudly instead of never firing.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;

public final class NeoForge {
    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
        if (IModBusEvent.class.isAssignableFrom(type))
            throw new IllegalArgumentException(type.getName() + " is a mod bus event; post it on the mod bus");
    }).checkTypesOnDispatch().build();

    private NeoForge() {}
}
