package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface AcademyPayload extends CustomPacketPayload {
    /**
     * The type is looked up from the concrete record's runtime class rather than declared in each
     * record.
     */
    @Override
    default Type<? extends CustomPacketPayload> type() { return AcademyNetwork.type(getClass()); }

    /**
     * Writes the fields that the record's static decode reads back in the same order. The
     * server-bound handle(ServerPlayer) is not declared here: records return void, boolean or an
     * outcome from it, and no single signature fits them all.
     */
    void encode(FriendlyByteBuf buffer);
}
