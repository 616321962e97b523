// Stand-in for the game/loader type net.neoforged.neoforge.client.event.ModelEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.model.standalone.StandaloneModelKey;
import net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel;

public abstract class ModelEvent extends Event {

    public static class RegisterStandalone extends ModelEvent {
        public <T> void register(StandaloneModelKey<T> p0, UnbakedStandaloneModel<T> p1) {}
    }
}
