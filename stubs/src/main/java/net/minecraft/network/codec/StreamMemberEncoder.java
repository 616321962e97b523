// Stand-in for the game/loader type net.minecraft.network.codec.StreamMemberEncoder: not the game, only the members the mod calls.
package net.minecraft.network.codec;


public interface StreamMemberEncoder<O, T> {
    void encode(T value, O buf);
}
