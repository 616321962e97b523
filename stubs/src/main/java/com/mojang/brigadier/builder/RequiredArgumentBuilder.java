// Stand-in for the game/loader type com.mojang.brigadier.builder.RequiredArgumentBuilder: not the game, only the members the mod calls.
package com.mojang.brigadier.builder;


public class RequiredArgumentBuilder<S, T> extends ArgumentBuilder<S, RequiredArgumentBuilder<S, T>> {
}
