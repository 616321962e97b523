// Stand-in for the game/loader type net.minecraft.commands.Commands: not the game, only the members the mod calls.
package net.minecraft.commands;

import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;

public class Commands {
    public static <T> RequiredArgumentBuilder<CommandSourceStack,T> argument(String p0, ArgumentType<T> p1) { throw new UnsupportedOperationException("stand-in: argument"); }
    public static LiteralArgumentBuilder<CommandSourceStack> literal(String p0) { throw new UnsupportedOperationException("stand-in: literal"); }
}
