// Stand-in for the loader's RegisterFeatureRenderersEvent (not the loader): a mod-bus event collecting feature
// renderers into the map the poster hands in.
package net.neoforged.neoforge.client.event;

import java.util.Map;
import net.minecraft.client.renderer.feature.FeatureRenderer;
import net.minecraft.client.renderer.feature.FeatureRendererType;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterFeatureRenderersEvent extends Event implements IModBusEvent {
    private final Map<FeatureRendererType<?>, FeatureRenderer<?>> renderers;

    public RegisterFeatureRenderersEvent(Map<FeatureRendererType<?>, FeatureRenderer<?>> renderers) { this.renderers = renderers; }

    public <T> void register(FeatureRendererType<T> type, FeatureRenderer<T> renderer) {
        if (renderers.putIfAbsent(type, renderer) != null) throw new IllegalArgumentException("Duplicate feature renderer " + type);
    }
}
