// Stand-in for the game/loader type net.minecraft.network.protocol.common.custom.CustomPacketPayload: not the game, only the members the mod calls.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    public default CustomPacketPayload.Type<? extends CustomPacketPayload> type() { throw new UnsupportedOperationException("stand-in: type"); }

    public record Type<T>(Identifier id) {
    }
}
