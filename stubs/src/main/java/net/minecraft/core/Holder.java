// Stand-in for the game/loader type net.minecraft.core.Holder: not the game, only the members the mod calls.
package net.minecraft.core;

import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

public interface Holder<T> {
    public default boolean is(ResourceKey<T> p0) { throw new UnsupportedOperationException("stand-in: is"); }
    public default boolean is(TagKey<T> p0) { throw new UnsupportedOperationException("stand-in: is"); }
    public default Stream<TagKey<T>> tags() { throw new UnsupportedOperationException("stand-in: tags"); }
    public default Optional<ResourceKey<T>> unwrapKey() { throw new UnsupportedOperationException("stand-in: unwrapKey"); }
    public default T value() { throw new UnsupportedOperationException("stand-in: value"); }

    public static class Reference<T> implements Holder<T> {
        public T value() { throw new UnsupportedOperationException("stand-in: value"); }
    }
}
