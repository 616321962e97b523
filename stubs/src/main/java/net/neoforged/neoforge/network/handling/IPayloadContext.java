// Stand-in for the game/loader type net.neoforged.neoforge.network.handling.IPayloadContext: not the game, only the members the mod calls.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    public default Player player() { throw new UnsupportedOperationException("stand-in: player"); }
}
