// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RegisterSpecialModelRendererEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.serialization.MapCodec;
import net.minecraft.client.renderer.special.SpecialModelRenderer;
import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;

public class RegisterSpecialModelRendererEvent extends Event {
    public void register(Identifier p0, MapCodec<? extends SpecialModelRenderer.Unbaked<?>> p1) {}
}
