// Stand-in for the game/loader type net.minecraft.core.RegistryAccess: not the game, only the members the mod calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceKey;

public interface RegistryAccess extends HolderLookup.Provider {
    public default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> p0) { throw new UnsupportedOperationException("stand-in: lookupOrThrow"); }

    public interface Frozen extends RegistryAccess {
    }
}
