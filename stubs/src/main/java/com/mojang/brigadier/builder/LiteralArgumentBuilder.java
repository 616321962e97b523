// Stand-in for the game/loader type com.mojang.brigadier.builder.LiteralArgumentBuilder: not the game, only the members the mod calls.
package com.mojang.brigadier.builder;


public class LiteralArgumentBuilder<S> extends ArgumentBuilder<S, LiteralArgumentBuilder<S>> {
}
