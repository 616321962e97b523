// Stand-in for the game/loader type net.minecraft.network.codec.StreamCodec: not the game, only the members the mod calls.
package net.minecraft.network.codec;


public interface StreamCodec<B, V> {
    public static <B,V> StreamCodec<B,V> ofMember(StreamMemberEncoder<B,V> p0, StreamDecoder<B,V> p1) { throw new UnsupportedOperationException("stand-in: ofMember"); }
}
