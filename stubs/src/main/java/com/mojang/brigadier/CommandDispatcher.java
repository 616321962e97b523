// Stand-in for the game/loader type com.mojang.brigadier.CommandDispatcher: not the game, only the members the mod calls.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.tree.LiteralCommandNode;

public class CommandDispatcher<S> {
    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> p0) { throw new UnsupportedOperationException("stand-in: register"); }
}
