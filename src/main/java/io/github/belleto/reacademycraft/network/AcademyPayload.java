package io.github.belleto.reacademycraft.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public interface AcademyPayload extends CustomPacketPayload {
    /**
     * The type is looked up from the concrete record's runtime class rather than declared in each
     * record.
     */
    @Override
    default Type<? extends CustomPacketPayload> type() { return AcademyNetwork.type(getClass()); }
}
