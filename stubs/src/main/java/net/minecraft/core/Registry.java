// Stand-in for the game's Registry (not the game): keyed values with holders; MappedRegistry is the implementation.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T> {
    ResourceKey<? extends Registry<T>> key();
    Optional<Holder.Reference<T>> get(ResourceKey<T> key);
    /** The registered holder, or a direct holder for an unregistered value. */
    Holder<T> wrapAsHolder(T value);
    /** Null for an unregistered value. */
    Identifier getKey(T value);
    /** Throws on a duplicate key. */
    Holder.Reference<T> register(ResourceKey<T> key, T value);
    Stream<Holder.Reference<T>> listElements();

    public default Holder.Reference<T> getOrThrow(ResourceKey<T> key) {
        return get(key).orElseThrow(() -> new IllegalStateException("Missing registry element " + key));
    }
}
