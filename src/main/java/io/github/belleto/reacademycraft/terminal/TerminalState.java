/*
 * Keeps each player's terminal under PlayerPersisted then academy_terminal. It holds an installed
 * flag, apps and tutorials compounds of per-name booleans, and a media list of compounds with an
 * id. Lookups go through read, which never creates tags. Every change goes through write, which
 * builds the path, and then calls sync to push three snapshots to the client. Login triggers a
 * sync, and the two commands feed install and addMedia.
 */
package io.github.belleto.reacademycraft.terminal;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import io.github.belleto.reacademycraft.network.MediaSnapshot;
import io.github.belleto.reacademycraft.network.TerminalInstalled;
import io.github.belleto.reacademycraft.network.TerminalSnapshot;
import io.github.belleto.reacademycraft.network.TutorialSnapshot;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.IdentifierArgument;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * A player's terminal: whether it is installed, its apps, the tutorials those unlocked and the
 * media tracks on it. Kept in the player's persisted NBT, so it survives death. A player installs it
 * with {@code /academy terminal install} (every app) and adds a track with
 * {@code /academy terminal media <id>}.
 */
@EventBusSubscriber(modid = "academy")
public final class TerminalState {
    /** The loader's compound that is copied onto the respawned player. */
    private static final String PERSISTED = "PlayerPersisted";
    private static final String KEY = "academy_terminal";

    private TerminalState() {}

    public static boolean installed(ServerPlayer player) {
        // Missing compounds read as empty, so a player with no stored data counts as not
        // installed.
        return read(player).getBooleanOr("installed", false);
    }

    public static boolean has(ServerPlayer player, TerminalApp app) {
        // App flags count only once the terminal is installed. A flag that setApp wrote earlier
        // still reads false until then.
        return installed(player) && read(player).getCompoundOrEmpty("apps").getBooleanOr(app.name(), false);
    }

    /** Installs the terminal with every app and plays the install effect on the client. */
    public static void install(ServerPlayer player) {
        // Existing flags are not cleared first. Every app is turned on, and put also unlocks each
        // tutorial.
        CompoundTag data = write(player);
        data.putBoolean("installed", true);
        for (TerminalApp app : TerminalApps.ALL) put(data, app, true);
        // The install effect payload is sent before the snapshots from sync.
        send(player, new TerminalInstalled());
        sync(player);
    }

    /** Putting an app on also unlocks its tutorial, which stays unlocked when the app is taken off. */
    public static void setApp(ServerPlayer player, TerminalApp app, boolean on) {
        // Writes the flag whether or not the terminal is installed.
        put(write(player), app, on);
        sync(player);
    }

    private static void put(CompoundTag data, TerminalApp app, boolean on) {
        child(data, "apps").putBoolean(app.name(), on);
        if (on) child(data, "tutorials").putBoolean(app.name(), true);
    }

    /** False when the track is already there or the terminal is full. */
    public static boolean addMedia(ServerPlayer player, Identifier id) {
        // Both checks run on the cleaned list from media, which is parsed, deduplicated and capped
        // at MediaSnapshot.MAX.
        List<Identifier> media = media(read(player));
        if (media.contains(id) || media.size() >= MediaSnapshot.MAX) return false;
        CompoundTag data = write(player);
        ListTag list = data.getListOrEmpty("media");
        CompoundTag track = new CompoundTag();
        track.putString("id", id.toString());
        list.add(track);
        // The list is put back so that a list newly made because none was stored actually ends up
        // in the compound.
        data.put("media", list);
        sync(player);
        return true;
    }

    /** Sends the terminal, its tutorials and its media to the player. */
    public static void sync(ServerPlayer player) {
        // Apps and tutorials are reported in ALL's order, and stored names that match no app are
        // ignored.
        CompoundTag data = read(player);
        List<String> apps = new ArrayList<>();
        List<String> tutorials = new ArrayList<>();
        for (TerminalApp app : TerminalApps.ALL) {
            if (data.getCompoundOrEmpty("apps").getBooleanOr(app.name(), false)) apps.add(app.name());
            if (data.getCompoundOrEmpty("tutorials").getBooleanOr(app.name(), false)) tutorials.add(app.name());
        }
        send(player, new TerminalSnapshot(installed(player), apps));
        send(player, new TutorialSnapshot(tutorials));
        send(player, new MediaSnapshot(media(data)));
    }

    private static List<Identifier> media(CompoundTag data) {
        ListTag list = data.getListOrEmpty("media");
        List<Identifier> media = new ArrayList<>();
        // Entries that fail to parse or repeat an earlier id are skipped, and reading stops at
        // MediaSnapshot.MAX tracks.
        for (int i = 0; i < list.size() && media.size() < MediaSnapshot.MAX; i++) {
            Identifier id = Identifier.tryParse(list.getCompoundOrEmpty(i).getStringOr("id", ""));
            if (id != null && !media.contains(id)) media.add(id);
        }
        return media;
    }

    private static void send(ServerPlayer player, CustomPacketPayload payload) {
        // A player without a connection is sent nothing.
        if (player.connection != null) PacketDistributor.sendToPlayer(player, payload);
    }

    private static CompoundTag read(Player player) {
        // When the path is missing, the empty compound returned here is not attached, so changes
        // made to it would be lost. That is why every change goes through write.
        return player.getPersistentData().getCompoundOrEmpty(PERSISTED).getCompoundOrEmpty(KEY);
    }

    /** The terminal's compound, created in place if missing. */
    private static CompoundTag write(Player player) {
        return child(child(player.getPersistentData(), PERSISTED), KEY);
    }

    private static CompoundTag child(CompoundTag parent, String key) {
        CompoundTag child = parent.getCompoundOrEmpty(key);
        // Putting the compound back attaches a newly made empty one. An existing one is just
        // stored again under the same key.
        parent.put(key, child);
        return child;
    }

    @SubscribeEvent
    public static void terminalLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player);
    }

    @SubscribeEvent
    public static void registerTerminalCommands(RegisterCommandsEvent event) {
        // Any player may run these on themselves; getPlayerOrException turns away other sources.
        event.getDispatcher().register(Commands.literal("academy").requires(source -> true)
                .then(Commands.literal("terminal")
                        .then(Commands.literal("install").executes(TerminalState::installCommand))
                        .then(Commands.literal("media").then(Commands.argument("id", IdentifierArgument.id())
                                .executes(TerminalState::mediaCommand)))));
    }

    private static int installCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        // Running this again re-enables every app and replays the install effect.
        install(context.getSource().getPlayerOrException());
        context.getSource().sendSuccess(() -> Component.translatable("academy.terminal.installed"), false);
        return 1;
    }

    private static int mediaCommand(CommandContext<CommandSourceStack> context) throws CommandSyntaxException {
        ServerPlayer player = context.getSource().getPlayerOrException();
        Identifier id = IdentifierArgument.getId(context, "id");
        // The installed check comes first, so no track can be added before install. addMedia's
        // false covers both a duplicate and a full list, which share one message.
        if (!installed(player)) {
            context.getSource().sendFailure(Component.translatable("academy.terminal.not_installed"));
            return 0;
        }
        if (!addMedia(player, id)) {
            context.getSource().sendFailure(Component.translatable("academy.terminal.media.not_added", id.toString()));
            return 0;
        }
        context.getSource().sendSuccess(() -> Component.translatable("academy.terminal.media.added", id.toString()), false);
        return 1;
    }
}
