// Stand-in for the game/loader type net.minecraft.commands.arguments.ResourceArgument: not the game, only the members the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.context.CommandContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;

public class ResourceArgument<T> {
    public static Holder.Reference<MobEffect> getMobEffect(CommandContext<CommandSourceStack> p0, String p1) { throw new UnsupportedOperationException("stand-in: getMobEffect"); }
}
