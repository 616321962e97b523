// Stand-in for the game/loader type net.minecraft.tags.TagKey: not the game, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class TagKey<T> {
    public static <T> TagKey<T> create(ResourceKey<? extends Registry<T>> p0, Identifier p1) { throw new UnsupportedOperationException("stand-in: create"); }
    public Identifier location() { throw new UnsupportedOperationException("stand-in: location"); }
}
