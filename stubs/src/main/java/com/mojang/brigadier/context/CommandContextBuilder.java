// Stand-in for the game/loader type com.mojang.brigadier.context.CommandContextBuilder: not the game, only the members the mod calls.
package com.mojang.brigadier.context;

import java.util.List;
import java.util.Map;

public class CommandContextBuilder<S> {
    public CommandContext<S> build(String p0) { throw new UnsupportedOperationException("stand-in: build"); }
    public Map<String,Object> getArguments() { throw new UnsupportedOperationException("stand-in: getArguments"); }
    public CommandContextBuilder<S> getChild() { throw new UnsupportedOperationException("stand-in: getChild"); }
    public List<ParsedCommandNode<S>> getNodes() { throw new UnsupportedOperationException("stand-in: getNodes"); }
    public S getSource() { throw new UnsupportedOperationException("stand-in: getSource"); }
}
