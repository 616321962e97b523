/*
 * Registers the chat commands under "academy missile" that let a player read and change the
 * electron missile's aim mode and its per-kind target switches. The registration handler builds a
 * literal tree with one child per aim mode and per target kind, and each branch ends in an
 * executor. Every executor asks ElectronMissileSettings for a Result on the calling player. It
 * lets refuse turn a no-data or read-only outcome into a failure message, and otherwise replies
 * with translated text followed by notes. Replies go only to the caller.
 */
package io.github.belleto.reacademycraft.skill;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

// 电子导弹的配置指令：
// - academy missile mode [<模式>]：显示当前模式、切换模式
// - academy missile target [<类别> [on|off]]：列出各类目标开关、开关某一类
// 修改逻辑走 ElectronMissileSettings
@EventBusSubscriber(modid = "academy")
public final class MissileCommands {
    /**
     * Message keys are built by appending a suffix, e.g. KEY + "mode.changed" gives
     * "academy.electron_missile.mode.changed".
     */
    private static final String KEY = "academy.electron_missile."; // 翻译键前缀

    private MissileCommands() {
    }

    /**
     * Runs when commands are registered and puts the mode and target subtrees under "academy
     * missile", so "/academy missile mode" and "/academy missile target" are the entry points.
     */
    @SubscribeEvent
    public static void registerMissileCommands(RegisterCommandsEvent event) {
        // requires 恒真：所有玩家均可使用
        event.getDispatcher().register(Commands.literal("academy").requires(source -> true)
                .then(Commands.literal("missile")
                        .then(mode())
                        .then(target())));
    }

    /**
     * Bare "mode" shows the current mode. Each ElectronMissileAimMode adds a literal named by its
     * id(), so the accepted words follow the enum and need no separate list. Each lambda captures
     * its own loop variable, so every literal changes to its own mode.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> mode() {
        LiteralArgumentBuilder<CommandSourceStack> mode = Commands.literal("mode")
                .executes(MissileCommands::showMode);
        for (ElectronMissileAimMode choice : ElectronMissileAimMode.values()) {
            mode.then(Commands.literal(choice.id())
                    .executes(context -> changeMode(context, choice)));
        }
        return mode;
    }

    /**
     * Each target kind gets a literal named by id(). The kind literal on its own lists every kind,
     * the same output as bare "target". "on" and "off" beneath it call changeTarget with true or
     * false.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> target() {
        LiteralArgumentBuilder<CommandSourceStack> target = Commands.literal("target")
                .executes(MissileCommands::showTargets);
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            target.then(Commands.literal(kind.id())
                    .executes(context -> showTargets(context))
                    .then(Commands.literal("on")
                            .executes(context -> changeTarget(context, kind, true)))
                    .then(Commands.literal("off")
                            .executes(context -> changeTarget(context, kind, false))));
        }
        return target;
    }

    // 无数据 / 只读时发送错误提示；返回非负表示已处理（直接作指令返回值），返回 -1 表示放行
    private static int refuse(CommandContext<CommandSourceStack> context, ElectronMissileSettings.Result result) {
        // Callers only return when refused >= 0, so -1 is a sentinel and never becomes a command
        // result. Any other outcome, including CHANGED, falls to default and lets the caller
        // continue.
        return switch (result.outcome()) {
            case NO_DATA -> {
                context.getSource().sendFailure(Component.translatable(KEY + "settings.no_data"));
                yield 0;
            }
            case READ_ONLY -> {
                context.getSource().sendFailure(Component.translatable(KEY + "settings.read_only"));
                yield 0;
            }
            default -> -1;
        };
    }

    // 补充提示：修改时处于激活状态 / 尚未学习
    private static void notes(CommandContext<CommandSourceStack> context, ElectronMissileSettings.Result result, boolean changed) {
        // The active note needs an actual change, and the show commands pass changed=false, so
        // merely viewing never prints it.
        if (changed && result.active()) {
            reply(context, Component.translatable(KEY + "settings.active").withStyle(ChatFormatting.GRAY));
        }
        // The not-learned note appears on every non-refused path, reads included.
        if (!result.learned()) {
            reply(context, Component.translatable(KEY + "settings.not_learned").withStyle(ChatFormatting.GRAY));
        }
    }

    private static int showMode(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // getPlayerOrException throws CommandSyntaxException when the source is not a player, so
        // these commands work only for players.
        ElectronMissileSettings.Result result = ElectronMissileSettings.get(context.getSource().getPlayerOrException());
        int refused = refuse(context, result);
        if (refused >= 0) {
            return refused;
        }
        // When chosen is false the mode is reported with the default-wording key, but with the
        // same name argument.
        reply(context, Component.translatable(result.chosen() ? KEY + "mode.current" : KEY + "mode.current_default",
                name(result.mode())));
        notes(context, result, false);
        return 1;
    }

    private static int changeMode(CommandContext<CommandSourceStack> context, ElectronMissileAimMode mode) throws CommandSyntaxException {
        ElectronMissileSettings.Result result = ElectronMissileSettings.setMode(context.getSource().getPlayerOrException(), mode);
        int refused = refuse(context, result);
        if (refused >= 0) {
            return refused;
        }
        // Any non-refused outcome other than CHANGED is reported with the unchanged key. The reply
        // names the requested mode, not result.mode().
        boolean changed = result.outcome() == ElectronMissileSettings.Outcome.CHANGED;
        reply(context, Component.translatable(changed ? KEY + "mode.changed" : KEY + "mode.unchanged", name(mode)));
        notes(context, result, changed);
        return 1;
    }

    private static int showTargets(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ElectronMissileSettings.Result result = ElectronMissileSettings.get(context.getSource().getPlayerOrException());
        int refused = refuse(context, result);
        if (refused >= 0) {
            return refused;
        }
        reply(context, Component.translatable(KEY + "target.header"));
        // Iterating the enum rather than the map prints lines in declaration order. The map needs
        // an entry for every kind, because get returns a Boolean that is unboxed into state's
        // boolean parameter.
        for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
            reply(context, Component.translatable(KEY + "target.line", name(kind),
                    state(result.targets().get(kind))));
        }
        // 所有类别都关闭时给出警告
        if (result.targets().values().stream().noneMatch(Boolean::booleanValue)) {
            reply(context, Component.translatable(KEY + "target.none").withStyle(ChatFormatting.YELLOW));
        }
        notes(context, result, false);
        return 1;
    }

    private static int changeTarget(CommandContext<CommandSourceStack> context, ElectronMissileTargetKind kind, boolean on)
            throws CommandSyntaxException {
        ElectronMissileSettings.Result result = ElectronMissileSettings.setTarget(context.getSource().getPlayerOrException(), kind, on);
        int refused = refuse(context, result);
        if (refused >= 0) {
            return refused;
        }
        boolean changed = result.outcome() == ElectronMissileSettings.Outcome.CHANGED;
        // The state shown is the requested on value, not a value read back from the result.
        reply(context, Component.translatable(changed ? KEY + "target.changed" : KEY + "target.unchanged", name(kind), state(on)));
        // 开启玩家目标时附加规则提示
        if (kind == ElectronMissileTargetKind.PLAYER && on) {
            reply(context, Component.translatable(KEY + "target.player_rules").withStyle(ChatFormatting.GRAY));
        }
        // This is the same all-off warning as in showTargets, checked on the map the setter
        // returned. An empty map also counts as all off, since noneMatch on an empty stream is
        // true.
        if (result.targets().values().stream().noneMatch(Boolean::booleanValue)) {
            reply(context, Component.translatable(KEY + "target.none").withStyle(ChatFormatting.YELLOW));
        }
        notes(context, result, changed);
        return 1;
    }

    /**
     * Aim-mode names are shown in aqua. The target-kind overload below uses the same style, so
     * both look alike inside messages.
     */
    private static Component name(ElectronMissileAimMode mode) {
        return Component.translatable(mode.translation()).withStyle(ChatFormatting.AQUA);
    }

    private static Component name(ElectronMissileTargetKind kind) {
        return Component.translatable(kind.translation()).withStyle(ChatFormatting.AQUA);
    }

    /**
     * On is green and off is red, each with its own key under KEY + "target.".
     */
    private static Component state(boolean on) {
        return Component.translatable(on ? KEY + "target.on" : KEY + "target.off")
                .withStyle(on ? ChatFormatting.GREEN : ChatFormatting.RED);
    }

    private static void reply(CommandContext<CommandSourceStack> context, Component message) {
        // sendSuccess takes a Supplier. Here the component is already built and the lambda only
        // returns it.
        context.getSource().sendSuccess(() -> message, false); // 不广播给管理员
    }
}
