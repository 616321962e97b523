// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RegisterFeatureRenderersEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.neoforged.bus.api.Event;

public class RegisterFeatureRenderersEvent extends Event {
    public <T> void register(FeatureRendererType<T> p0, FeatureRenderer<T> p1) {}
}
