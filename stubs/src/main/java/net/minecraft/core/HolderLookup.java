// Stand-in for the game/loader type net.minecraft.core.HolderLookup: not the game, only the members the mod calls.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface HolderLookup {

    public interface Provider {
        public default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> p0) { throw new UnsupportedOperationException("stand-in: createSerializationContext"); }
    }

    public interface RegistryLookup<T> extends HolderLookup {
    }
}
