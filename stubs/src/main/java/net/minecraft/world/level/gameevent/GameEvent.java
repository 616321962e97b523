// Stand-in for the game/loader type net.minecraft.world.level.gameevent.GameEvent: not the game, only the members the mod calls.
package net.minecraft.world.level.gameevent;

import net.minecraft.core.Holder;

public record GameEvent(int notificationRadius) {
    public static Holder.Reference<GameEvent> EXPLODE = null;
}
