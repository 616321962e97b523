// Stand-in for the game/loader type com.mojang.datafixers.kinds.App: not the game, only the members the mod calls.
package com.mojang.datafixers.kinds;


public interface App<F, A> {
}
