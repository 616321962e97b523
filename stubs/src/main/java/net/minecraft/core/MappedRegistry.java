// Stand-in for the game's MappedRegistry (not the game): a registry over two maps, filled at start by DeferredRegister.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceKey<T>, Holder.Reference<T>> byKey = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) { this.key = key; }

    @Override public ResourceKey<? extends Registry<T>> key() { return key; }
    @Override public synchronized Optional<Holder.Reference<T>> get(ResourceKey<T> k) { return Optional.ofNullable(byKey.get(k)); }

    @Override public synchronized Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref != null ? ref : Holder.direct(value);
    }

    @Override public synchronized Identifier getKey(T value) {
        Holder.Reference<T> ref = byValue.get(value);
        return ref == null ? null : ref.key().identifier();
    }

    @Override public synchronized Holder.Reference<T> register(ResourceKey<T> k, T value) {
        if (!k.registry().equals(key.identifier())) throw new IllegalArgumentException(k + " does not belong to " + key);
        if (byKey.containsKey(k)) throw new IllegalStateException("Duplicate registration of " + k);
        Holder.Reference<T> ref = new Holder.Reference<>(k, value);
        byKey.put(k, ref);
        // A value already registered under another key is quietly mapped to the new reference
        // here; the game's register throws for a duplicate value too.
        byValue.put(value, ref);
        return ref;
    }

    @Override public synchronized Stream<Holder.Reference<T>> listElements() { return byKey.values().stream().toList().stream(); }
    @Override public String toString() { return "Registry[" + key.identifier() + "]"; }
}
