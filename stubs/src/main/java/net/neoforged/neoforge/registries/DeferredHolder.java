// Stand-in for the loader's DeferredHolder (not the loader): a registry key whose value is looked up in the
// registry once DeferredRegister filled it; equal to any holder with the same key.
package net.neoforged.neoforge.registries;

import java.util.Optional;
import java.util.function.Supplier;
import java.util.stream.Stream;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public class DeferredHolder<R, T extends R> implements Holder<R>, Supplier<T> {
    private final ResourceKey<R> key;
    private Holder.Reference<R> holder;

    protected DeferredHolder(ResourceKey<R> key) { this.key = key; }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<R> key) { return new DeferredHolder<>(key); }

    /** The registered holder; throws while the registry has no entry for the key yet. */
    public Holder.Reference<R> getDelegate() {
        if (holder == null) {
            holder = BuiltInRegistries.<R>lookup(ResourceKey.createRegistryKey(key.registry())).get(key).orElse(null);
            if (holder == null) throw new NullPointerException("Trying to access unbound value: " + key);
        }
        return holder;
    }

    public boolean isBound() {
        try {
            getDelegate();
            return true;
        } catch (NullPointerException e) {
            return false;
        }
    }

    @Override
    public R value() { return getDelegate().value(); }

    @SuppressWarnings("unchecked")
    @Override
    public T get() { return (T) value(); }

    public ResourceKey<R> getKey() { return key; }

    public Identifier getId() { return key.identifier(); }

    @Override
    public Optional<ResourceKey<R>> unwrapKey() { return Optional.of(key); }

    @Override
    public Stream<TagKey<R>> tags() { return getDelegate().tags(); }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Holder<?> other && other.unwrapKey().filter(key::equals).isPresent();
    }

    @Override
    public int hashCode() { return key.hashCode(); }

    @Override
    public String toString() { return "DeferredHolder{" + key + "}"; }
}
