// Stand-in for the game/loader type net.neoforged.neoforge.registries.DeferredHolder: not the game, only the members the mod calls.
package net.neoforged.neoforge.registries;

import net.minecraft.core.Holder;

public class DeferredHolder<R, T> implements Holder<R> {
    public T get() { throw new UnsupportedOperationException("stand-in: get"); }
}
