// Stand-in for the loader's FMLCommonSetupEvent (not the loader): posted on the mod bus after every mod was built.
package net.neoforged.fml.event.lifecycle;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
}
