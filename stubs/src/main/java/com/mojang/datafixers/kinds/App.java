// Stand-in for the game's App (not the game): the type marker RecordCodecBuilder builds return.
package com.mojang.datafixers.kinds;


public interface App<F, A> {
}
