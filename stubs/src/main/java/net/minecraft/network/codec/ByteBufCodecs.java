// Stand-in for the game/loader type net.minecraft.network.codec.ByteBufCodecs: not the game, only the members the mod calls.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    static StreamCodec<ByteBuf,Integer> VAR_INT = null;
}
