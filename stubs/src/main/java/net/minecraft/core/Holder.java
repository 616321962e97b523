// Stand-in for the game's Holder (not the game): a registry value with its key and tags (Reference) or a bare value (Direct).
package net.minecraft.core;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    /** Every implementation supplies the value; the loader's DeferredHolder resolves it from its registry. */
    default T value() { throw new IllegalStateException(getClass().getName() + " does not override Holder.value()"); }
    default Optional<ResourceKey<T>> unwrapKey() { return Optional.empty(); }
    default Stream<TagKey<T>> tags() { return Stream.empty(); }
    default boolean is(ResourceKey<T> key) { return unwrapKey().filter(key::equals).isPresent(); }
    default boolean is(TagKey<T> tag) { return tags().anyMatch(tag::equals); }

    static <T> Holder<T> direct(T value) { return new Direct<>(value); }

    record Direct<T>(T value) implements Holder<T> {
    }

    /** A registered value; tags are bound by whoever sets up the registry contents. */
    public static class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;
        private final Set<TagKey<T>> tags = ConcurrentHashMap.newKeySet();

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public ResourceKey<T> key() { return key; }
        @Override public T value() { return value; }
        @Override public Optional<ResourceKey<T>> unwrapKey() { return Optional.of(key); }
        @Override public Stream<TagKey<T>> tags() { return tags.stream(); }
        /**
         * Adds to the tags already bound; the game's bindTags replaces the whole set.
         */
        public void bindTags(Collection<TagKey<T>> more) { tags.addAll(more); }
        @Override public String toString() { return "Reference{" + key + "=" + value + "}"; }
    }
}
