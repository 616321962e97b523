/*
 * Client request to add or remove one terminal app. The name is held to 1..32 characters both on
 * creation and on the wire, and handle applies the change on the server through TerminalState.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.terminal.TerminalApp;
import io.github.belleto.reacademycraft.terminal.TerminalApps;
import io.github.belleto.reacademycraft.terminal.TerminalState;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Puts an app on the player's terminal or takes it off; the answer is a new TerminalSnapshot. */
public record TerminalSetting(String app, boolean on) implements AcademyPayload {
    public TerminalSetting {
        Objects.requireNonNull(app);
        // A name decoded from the wire also goes through this constructor, so an empty name fails
        // the decode too.
        if (app.isEmpty() || app.length() > 32) throw new IllegalArgumentException("Invalid app name");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeUtf(app, 32);
        b.writeBoolean(on);
    }

    public static TerminalSetting decode(FriendlyByteBuf b) {
        return new TerminalSetting(b.readUtf(32), b.readBoolean());
    }

    /** Unknown names and players without the terminal change nothing. */
    public void handle(ServerPlayer player) {
        TerminalApp known = TerminalApps.byName(app);
        // All three must hold for a change: a player, an app registered under that name, and an
        // installed terminal.
        if (player != null && known != null && TerminalState.installed(player)) {
            TerminalState.setApp(player, known, on);
        }
    }
}
