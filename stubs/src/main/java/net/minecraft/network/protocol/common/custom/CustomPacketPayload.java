// Stand-in for the game's CustomPacketPayload (not the game): a mod payload and its wire id.
package net.minecraft.network.protocol.common.custom;

import net.minecraft.resources.Identifier;

public interface CustomPacketPayload {
    CustomPacketPayload.Type<? extends CustomPacketPayload> type();

    public record Type<T>(Identifier id) {
    }
}
