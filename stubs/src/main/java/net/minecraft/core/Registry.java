// Stand-in for the game/loader type net.minecraft.core.Registry: not the game, only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    public default Optional<Holder.Reference<T>> get(ResourceKey<T> p0) { throw new UnsupportedOperationException("stand-in: get"); }
    public default Holder.Reference<T> getOrThrow(ResourceKey<T> p0) { throw new UnsupportedOperationException("stand-in: getOrThrow"); }
    public default Holder<T> wrapAsHolder(T p0) { throw new UnsupportedOperationException("stand-in: wrapAsHolder"); }
}
