// Stand-in for the game/loader type com.mojang.brigadier.builder.ArgumentBuilder: not the game, only the members the mod calls.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T> {
    public T executes(Command<S> p0) { throw new UnsupportedOperationException("stand-in: executes"); }
    public T requires(Predicate<S> p0) { throw new UnsupportedOperationException("stand-in: requires"); }
    public T then(ArgumentBuilder<S,?> p0) { throw new UnsupportedOperationException("stand-in: then"); }
}
