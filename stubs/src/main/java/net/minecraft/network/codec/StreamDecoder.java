// Stand-in for the game's StreamDecoder (not the game): reads a value from a buffer.
package net.minecraft.network.codec;


public interface StreamDecoder<I, T> {
    T decode(I buf);
}
