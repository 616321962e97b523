// Stand-in for the game/loader type net.minecraft.resources.ResourceKey: not the game, only the members the mod calls.
package net.minecraft.resources;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> p0, Identifier p1) { throw new UnsupportedOperationException("stand-in: create"); }
    public Identifier identifier() { throw new UnsupportedOperationException("stand-in: identifier"); }
}
