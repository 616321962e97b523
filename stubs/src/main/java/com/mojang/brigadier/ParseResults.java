// Stand-in for the game/loader type com.mojang.brigadier.ParseResults: not the game, only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Map;

public class ParseResults<S> {
    public CommandContextBuilder<S> getContext() { throw new UnsupportedOperationException("stand-in: getContext"); }
    public Map<Object,CommandSyntaxException> getExceptions() { throw new UnsupportedOperationException("stand-in: getExceptions"); }
    public ImmutableStringReader getReader() { throw new UnsupportedOperationException("stand-in: getReader"); }
}
