// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.player.PlayerEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.entity.living.LivingEvent;

public abstract class PlayerEvent extends LivingEvent {
    public Player getEntity() { return null; }

    public static class Clone extends PlayerEvent {
        public Player getOriginal() { return null; }
        public boolean isWasDeath() { return false; }
    }

    public static class PlayerChangedDimensionEvent extends PlayerEvent {
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
    }

    public static class PlayerRespawnEvent extends PlayerEvent {
    }

    public static class StartTracking extends PlayerEvent {
        public Entity getTarget() { return null; }
    }
}
