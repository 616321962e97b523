// Stand-in for the game/loader type net.neoforged.neoforge.network.registration.PayloadRegistrar: not the game, only the members the mod calls.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    public <T> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> p0, StreamCodec<? super RegistryFriendlyByteBuf,T> p1, IPayloadHandler<T> p2) { throw new UnsupportedOperationException("stand-in: playToClient"); }
    public <T> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> p0, StreamCodec<? super RegistryFriendlyByteBuf,T> p1, IPayloadHandler<T> p2) { throw new UnsupportedOperationException("stand-in: playToServer"); }
}
