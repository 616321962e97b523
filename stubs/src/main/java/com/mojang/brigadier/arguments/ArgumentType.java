// Stand-in for the game/loader type com.mojang.brigadier.arguments.ArgumentType: not the game, only the members the mod calls.
package com.mojang.brigadier.arguments;


public interface ArgumentType<T> {
}
