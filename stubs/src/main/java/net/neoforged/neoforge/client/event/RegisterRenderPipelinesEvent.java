// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import net.neoforged.bus.api.Event;

public class RegisterRenderPipelinesEvent extends Event {
    public void registerPipeline(RenderPipeline p0) {}
}
