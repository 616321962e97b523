// Stand-in for the game/loader type com.mojang.brigadier.context.ParsedCommandNode: not the game, only the members the mod calls.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

public class ParsedCommandNode<S> {
    public CommandNode<S> getNode() { throw new UnsupportedOperationException("stand-in: getNode"); }
}
