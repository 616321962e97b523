// Stand-in for the game's HolderLookup (not the game): access to registries for (de)serialization.
package net.minecraft.core;

import com.mojang.serialization.DynamicOps;
import net.minecraft.resources.RegistryOps;

public interface HolderLookup {

    public interface Provider {
        public default <V> RegistryOps<V> createSerializationContext(DynamicOps<V> ops) { return new RegistryOps<>(ops, this); }
    }

    public interface RegistryLookup<T> extends HolderLookup {
    }
}
