// Stand-in for the game's StreamMemberEncoder (not the game): an encoder written as (value, buffer).
package net.minecraft.network.codec;


public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
