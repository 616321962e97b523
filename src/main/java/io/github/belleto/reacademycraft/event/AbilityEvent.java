/*
 * Defines the player events that ability code posts, all built on one base class that carries the
 * player. Neither event can be cancelled: CategoryChange tells listeners to reread the player's
 * data, and Overload reports the lock while skill sessions keep running.
 */
package io.github.belleto.reacademycraft.event;

import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

/** Changes of a player's ability data that running skills must answer. */
public abstract class AbilityEvent extends Event {
    /**
     * The player the change applies to, fixed when the event is built.
     */
    private final Player player;

    protected AbilityEvent(Player player) {
        this.player = player;
    }

    public Player player() {
        return player;
    }

    /** Posted after the player's category changed; listeners read the new data. */
    public static final class CategoryChange extends AbilityEvent {
        public CategoryChange(Player player) {
            super(player);
        }
    }

    /** Posted when overload reaches its maximum and locks, while the sessions still run. */
    public static final class Overload extends AbilityEvent {
        public Overload(Player player) {
            super(player);
        }
    }
}
