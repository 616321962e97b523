// Stand-in for the game/loader type net.minecraft.commands.arguments.EntityArgument: not the game, only the members the mod calls.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.commands.CommandSourceStack;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.world.entity.Entity;

public class EntityArgument {
    public static Collection<? extends Entity> getEntities(CommandContext<CommandSourceStack> p0, String p1) throws CommandSyntaxException { throw new UnsupportedOperationException("stand-in: getEntities"); }
}
