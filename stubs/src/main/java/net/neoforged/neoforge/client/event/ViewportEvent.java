// Stand-in for the game/loader type net.neoforged.neoforge.client.event.ViewportEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.fog.FogData;
import net.neoforged.bus.api.Event;

public abstract class ViewportEvent extends Event {

    public static class ComputeFogColor extends ViewportEvent {
        public void setBlue(float p0) {}
        public void setGreen(float p0) {}
        public void setRed(float p0) {}
    }

    public static class RenderFog extends ViewportEvent {
        public FogData getFogData() { return null; }
    }
}
