// Stand-in for the game/loader type com.mojang.serialization.DynamicOps: not the game, only the members the mod calls.
package com.mojang.serialization;


public interface DynamicOps<T> {
}
