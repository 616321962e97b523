// Stand-in for the game/loader type net.neoforged.neoforge.client.event.EntityRenderersEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.event;

import java.util.Set;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.player.AvatarRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.PlayerModelType;
import net.neoforged.bus.api.Event;

public abstract class EntityRenderersEvent extends Event {

    public static class AddLayers extends EntityRenderersEvent {
        public AvatarRenderer<AbstractClientPlayer> getPlayerRenderer(PlayerModelType p0) { return null; }
        public Set<PlayerModelType> getSkins() { return null; }
    }

    public static class RegisterRenderers extends EntityRenderersEvent {
        public <T> void registerEntityRenderer(EntityType<? extends T> p0, EntityRendererProvider<T> p1) {}
    }
}
