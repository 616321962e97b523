// Stand-in for the loader's RegisterSpecialModelRendererEvent (not the loader): a mod-bus event collecting special
// model renderer codecs into the map the poster hands in.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import java.util.Map;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class RegisterSpecialModelRendererEvent extends Event implements IModBusEvent {
    private final Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> codecs;

    public RegisterSpecialModelRendererEvent(Map<Identifier, MapCodec<? extends SpecialModelRenderer.Unbaked<?>>> codecs) { this.codecs = codecs; }

    public void register(Identifier id, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> codec) {
        if (codecs.putIfAbsent(id, codec) != null) throw new IllegalArgumentException("Duplicate special model renderer " + id);
    }
}
