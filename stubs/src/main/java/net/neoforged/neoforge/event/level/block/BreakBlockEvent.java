// Stand-in for the game/loader type net.neoforged.neoforge.event.level.block.BreakBlockEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public class BreakBlockEvent extends Event implements ICancellableEvent {
    protected BreakBlockEvent() {}
    public BreakBlockEvent(Level p0, BlockPos p1, BlockState p2, Player p3) {}
}
