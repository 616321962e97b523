// Stand-in for the game/loader type net.minecraft.util.context.ContextKey: not the game, only the members the mod calls.
package net.minecraft.util.context;

import net.minecraft.resources.Identifier;

public final class ContextKey<T> {
    protected ContextKey() {}
    public ContextKey(Identifier p0) {}
}
