// Stand-in for the game's RegistryAccess (not the game): every lookup goes to the one process-wide set in BuiltInRegistries.
package net.minecraft.core;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    /** What servers, levels and entities hand out as their registry access. */
    RegistryAccess.Frozen BUILT_IN = new Frozen() {};

    /**
     * Resolves every key through BuiltInRegistries, unlike the game's per-server access.
     */
    public default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) { return BuiltInRegistries.lookup(key); }

    public interface Frozen extends RegistryAccess {
    }
}
