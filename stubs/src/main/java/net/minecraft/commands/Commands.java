// Stand-in for the game's Commands (not the game): the server's command tree (mods add theirs through
// RegisterCommandsEvent), the vanilla "effect clear" the mod mirrors, and running a command line with CommandEvent.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.ParseResults;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.logging.LogUtils;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceArgument;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.CommandEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import org.slf4j.Logger;

public class Commands {
    private static final Logger LOGGER = LogUtils.getLogger();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    public Commands() {
        // Only effect clear is registered, while the game's constructor registers every vanilla
        // command; the bare form here needs a player source, while the game clears the source
        // entity, whatever it is.
        dispatcher.register(literal("effect").requires(s -> s.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER))
                .then(literal("clear")
                        .executes(c -> clearEffects(c.getSource(), List.of(c.getSource().getPlayerOrException()), null))
                        .then(argument("targets", EntityArgument.entities())
                                .executes(c -> clearEffects(c.getSource(), EntityArgument.getEntities(c, "targets"), null))
                                .then(argument("effect", ResourceArgument.resource(Registries.MOB_EFFECT))
                                        .executes(c -> clearEffects(c.getSource(), EntityArgument.getEntities(c, "targets"),
                                                ResourceArgument.getMobEffect(c, "effect")))))));
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public static LiteralArgumentBuilder<CommandSourceStack> literal(String name) { return LiteralArgumentBuilder.literal(name); }

    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> argument(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() { return dispatcher; }

    /** Runs a line typed with or without its leading slash; see {@link #performCommand}. */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        return performCommand(dispatcher.parse(command, source), command);
    }

    /**
     * Posts CommandEvent (a cancelled event runs nothing), then runs the parse. Syntax and run failures are sent
     * to the source as failures; the result is the command's value, 0 when it failed.
     */
    public int performCommand(ParseResults<CommandSourceStack> parse, String command) {
        CommandSourceStack source = parse.getContext().getSource();
        CommandEvent event = new CommandEvent(parse);
        if (NeoForge.EVENT_BUS.post(event).isCanceled()) return 0;
        try {
            return dispatcher.execute(event.getParseResults());
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        } catch (RuntimeException e) {
            LOGGER.error("Command '{}' failed", command, e);
            source.sendFailure(Component.literal("An unexpected error occurred trying to execute that command"));
        }
        return 0;
    }

    private static int clearEffects(CommandSourceStack source, Collection<? extends Entity> targets, Holder<MobEffect> effect)
            throws CommandSyntaxException {
        int cleared = 0;
        for (Entity target : targets) {
            if (!(target instanceof LivingEntity living)) continue;
            boolean any = false;
            if (effect != null) any = living.removeEffect(effect);
            else for (MobEffectInstance instance : List.copyOf(living.getActiveEffects())) any |= living.removeEffect(instance.getEffect());
            if (any) cleared++;
        }
        // Both texts are plain literals, unlike the game's translated messages, which name the
        // target when there is only one.
        if (cleared == 0) throw new CommandSyntaxException("No effects to remove");
        int count = cleared;
        source.sendSuccess(() -> Component.literal("Removed effects from " + count + " target(s)"), true);
        return cleared;
    }
}
