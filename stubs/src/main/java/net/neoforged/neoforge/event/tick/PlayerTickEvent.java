// Stand-in for the game/loader type net.neoforged.neoforge.event.tick.PlayerTickEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.tick;

import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public abstract class PlayerTickEvent extends PlayerEvent {

    public static class Post extends PlayerTickEvent {
    }
}
