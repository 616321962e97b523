// Stand-in for the game/loader type com.mojang.brigadier.tree.CommandNode: not the game, only the members the mod calls.
package com.mojang.brigadier.tree;


public abstract class CommandNode<S> {
    public String getName() { throw new UnsupportedOperationException("stand-in: getName"); }
}
