// Stand-in for the game/loader type net.neoforged.neoforge.client.event.RenderPlayerEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class RenderPlayerEvent<T> extends Event {
    public float getPartialTick() { return 0F; }
    public PoseStack getPoseStack() { return null; }
    public AvatarRenderState getRenderState() { return null; }

    public static class Post<T> extends RenderPlayerEvent<T> {
    }

    public static class Pre<T> extends RenderPlayerEvent<T> implements ICancellableEvent {
    }
}
