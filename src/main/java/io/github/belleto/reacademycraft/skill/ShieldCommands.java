/*
 * Registers the "academy shield mode" command tree, which shows the caller's Light Shield mode
 * when given no argument and sets it when given a mode literal. Both paths go through
 * LightShieldSettings, which returns an outcome plus flags. show and change turn that outcome into
 * a translated chat reply, while name and reply format the mode and send the message. Only players
 * can use it: getPlayerOrException throws a CommandSyntaxException for other sources, and the
 * dispatcher reports that as a failure.
 */
package io.github.belleto.reacademycraft.skill;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/** Commands to show and change the Light Shield mode. */
@EventBusSubscriber(modid = "academy")
public final class ShieldCommands {
    private ShieldCommands() {}

    @SubscribeEvent
    public static void registerShieldCommands(RegisterCommandsEvent event) {
        var mode = Commands.literal("mode").executes(ShieldCommands::show);
        for (LightShieldMode choice : LightShieldMode.values()) {
            // Each mode gets its own literal under its command() name, and the lambda captures the
            // loop variable, so each branch sets its own mode.
            mode.then(Commands.literal(choice.command()).executes(context -> change(context, choice)));
        }
        // MANUAL can also be reached under its id() literal, alongside the command() literal added
        // in the loop.
        mode.then(Commands.literal(LightShieldMode.MANUAL.id())
                .executes(context -> change(context, LightShieldMode.MANUAL)));
        // Every source passes requires; non-players are turned away later, inside the handlers.
        event.getDispatcher().register(Commands.literal("academy").requires(source -> true)
                .then(Commands.literal("shield").then(mode)));
    }

    private static int show(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        var result = LightShieldSettings.get(player);
        switch (result.outcome()) {
            // Failure outcomes return 0 so the command counts as unsuccessful.
            case NO_DATA -> { context.getSource().sendFailure(Component.translatable("academy.light_shield.mode.no_data")); return 0; }
            case READ_ONLY -> { context.getSource().sendFailure(Component.translatable("academy.light_shield.mode.read_only")); return 0; }
            default -> {
                // chosen() decides between the message for an explicitly set mode and the one for
                // the default mode.
                reply(context, Component.translatable(result.chosen() ? "academy.light_shield.mode.current"
                        : "academy.light_shield.mode.current_default", name(result.mode())));
                if (!result.learned()) {
                    reply(context, Component.translatable("academy.light_shield.mode.not_learned").withStyle(ChatFormatting.GRAY));
                }
                return 1;
            }
        }
    }

    private static int change(CommandContext<CommandSourceStack> context, LightShieldMode mode) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        var result = LightShieldSettings.set(player, mode);
        switch (result.outcome()) {
            case NO_DATA -> { context.getSource().sendFailure(Component.translatable("academy.light_shield.mode.no_data")); return 0; }
            case READ_ONLY -> { context.getSource().sendFailure(Component.translatable("academy.light_shield.mode.read_only")); return 0; }
            case UNCHANGED -> reply(context, Component.translatable("academy.light_shield.mode.unchanged", name(mode)));
            case CHANGED -> reply(context, Component.translatable(result.active()
                    ? "academy.light_shield.mode.changed_active" : "academy.light_shield.mode.changed", name(mode)));
            // Any other outcome sends no reply but still returns 1.
            default -> { }
        }
        // Reached only after a non-failure outcome, so the not-learned hint never follows a
        // NO_DATA or READ_ONLY error.
        if (!result.learned()) {
            reply(context, Component.translatable("academy.light_shield.mode.not_learned").withStyle(ChatFormatting.GRAY));
        }
        return 1;
    }

    private static Component name(LightShieldMode mode) {
        return Component.translatable(mode.translation()).withStyle(ChatFormatting.AQUA);
    }

    private static void reply(CommandContext<CommandSourceStack> context, Component message) {
        // The false flag keeps the reply from being broadcast to server operators.
        context.getSource().sendSuccess(() -> message, false);
    }
}
