// Stand-in for the game/loader type com.mojang.brigadier.context.CommandContext: not the game, only the members the mod calls.
package com.mojang.brigadier.context;


public class CommandContext<S> {
    public S getSource() { throw new UnsupportedOperationException("stand-in: getSource"); }
}
