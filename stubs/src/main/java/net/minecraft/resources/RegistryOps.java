// Stand-in for the game's RegistryOps (not the game): another DynamicOps with the registries it was made from.
package net.minecraft.resources;

import com.mojang.serialization.DynamicOps;
import net.minecraft.core.HolderLookup;

public class RegistryOps<T> implements DynamicOps<T> {
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider registries;

    public RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider registries) {
        this.delegate = delegate;
        this.registries = registries;
    }

    public HolderLookup.Provider registries() { return registries; }
    @Override public T create(Object plain) { return delegate.create(plain); }
    @Override public Object plain(T value) { return delegate.plain(value); }
}
