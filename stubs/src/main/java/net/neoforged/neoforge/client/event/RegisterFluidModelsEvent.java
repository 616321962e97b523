// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RegisterFluidModelsEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

public class RegisterFluidModelsEvent extends Event {
}
