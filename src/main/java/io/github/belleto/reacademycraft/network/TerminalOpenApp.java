/*
 * Client request to open a terminal app by name. The server opens a developer viewer menu only for
 * a skill-tree app the player has. handle requires a living, non-spectating player, a name that
 * resolves to an app of kind SKILL_TREE, a TerminalState.has check that passes, and no other menu
 * open. Only then does it open the viewer under the app's translated title.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;
import io.github.belleto.reacademycraft.terminal.TerminalApp;
import io.github.belleto.reacademycraft.terminal.TerminalApps;
import io.github.belleto.reacademycraft.terminal.TerminalState;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;

/** Ouvre un écran informatif de skill tree après validation serveur de connaissance et statut. */
public record TerminalOpenApp(String app) implements AcademyPayload {
    public TerminalOpenApp {
        Objects.requireNonNull(app);
        // The 32-character limit matches the readUtf and writeUtf bound, so every name that passes
        // here can be encoded and decoded.
        if (app.isEmpty() || app.length() > 32) {
            throw new IllegalArgumentException("Invalid app name");
        }
    }

    public void encode(FriendlyByteBuf b) { b.writeUtf(app, 32); }

    public static TerminalOpenApp decode(FriendlyByteBuf b) { return new TerminalOpenApp(b.readUtf(32)); }

    public void handle(ServerPlayer player) {
        if (player == null || !player.isAlive() || player.isSpectator()) return;
        var skillTree = TerminalApps.byName(app);
        if (skillTree == null || skillTree.kind() != TerminalApp.Kind.SKILL_TREE
                || !TerminalState.has(player, skillTree)) return;
        // N'ouvre rien si un autre menu est déjà ouvert.
        if (player.containerMenu != player.inventoryMenu) return;
        // The provider ignores the owner argument and builds the viewer from the window id and
        // inventory. The extra-data writer sends a single true boolean along with the menu
        // opening.
        player.openMenu(new SimpleMenuProvider((id, inventory, owner) -> DeveloperMenu.viewer(id, inventory),
                Component.translatable(skillTree.titleKey())),
                (Consumer<RegistryFriendlyByteBuf>) extra -> extra.writeBoolean(true));
    }
}
