// Stand-in for the game/loader type net.minecraft.network.codec.StreamDecoder: not the game, only the members the mod calls.
package net.minecraft.network.codec;


public interface StreamDecoder<I, T> {
    T decode(I buf);
}
