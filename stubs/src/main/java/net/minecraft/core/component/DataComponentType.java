// Stand-in for the game/loader type net.minecraft.core.component.DataComponentType: not the game, only the members the mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {

    public static class Builder<T> {
        public DataComponentType.Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf,T> p0) { throw new UnsupportedOperationException("stand-in: networkSynchronized"); }
        public DataComponentType.Builder<T> persistent(Codec<T> p0) { throw new UnsupportedOperationException("stand-in: persistent"); }
    }
}
