// Stand-in for the game/loader type com.mojang.brigadier.arguments.IntegerArgumentType: not the game, only the members the mod calls.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;

public class IntegerArgumentType implements ArgumentType<Integer> {
    public static int getInteger(CommandContext<?> p0, String p1) { throw new UnsupportedOperationException("stand-in: getInteger"); }
    public static IntegerArgumentType integer(int p0, int p1) { throw new UnsupportedOperationException("stand-in: integer"); }
}
