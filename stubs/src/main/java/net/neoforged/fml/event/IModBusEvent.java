// Stand-in for the loader's IModBusEvent (not the loader): marks events posted on a mod's own bus, so the host
// routes @SubscribeEvent methods taking them to the mod bus instead of NeoForge.EVENT_BUS.
package net.neoforged.fml.event;

public interface IModBusEvent {
}
