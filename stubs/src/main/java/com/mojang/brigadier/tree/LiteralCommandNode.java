// Stand-in for the game/loader type com.mojang.brigadier.tree.LiteralCommandNode: not the game, only the members the mod calls.
package com.mojang.brigadier.tree;


public class LiteralCommandNode<S> extends CommandNode<S> {
}
