/*
 * A client request decoded into key and value, then handled on the server: handle limits each
 * player to MAX_PER_TICK requests per game tick, runs apply and answers each request within the
 * limit with a HeavenSettingsSnapshot of the server's state. apply treats SYNC as a plain fetch,
 * STOP as ending an active heaven, player.<uuid> keys as per-player modes, and passes any other
 * key to HeavenSettings.apply. A change marks HeavenManifest dirty.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.skill.HeavenManifest;
import io.github.belleto.reacademycraft.skill.HeavenSettings;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A client's heaven-settings request: an edit (key=value), a fetch (sync), or stop. */
public record HeavenSettingEdit(String key, String value) implements AcademyPayload {
    public static final String SYNC = "sync";
    public static final String STOP = "stop";

    private static final int MAX_KEY = 64;
    private static final int MAX_VALUE = 16;

    /**
     * Key must be 1 to MAX_KEY characters and value at most MAX_VALUE; an empty value is allowed,
     * so SYNC and STOP can carry one.
     */
    public HeavenSettingEdit {
        if (key == null || key.isEmpty() || key.length() > MAX_KEY) {
            throw new IllegalArgumentException("Invalid heaven setting key");
        }
        if (value == null || value.length() > MAX_VALUE) {
            throw new IllegalArgumentException("Invalid heaven setting value");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeUtf(key, MAX_KEY);
        b.writeUtf(value, MAX_VALUE);
    }

    public static HeavenSettingEdit decode(FriendlyByteBuf b) {
        return new HeavenSettingEdit(b.readUtf(MAX_KEY), b.readUtf(MAX_VALUE));
    }

    /** Edits accepted per player per server tick. */
    public static final int MAX_PER_TICK = 16;

    /**
     * Per player, index 0 holds the game tick last counted and index 1 the requests seen in it;
     * weak keys let a player that is no longer referenced drop out.
     */
    private static final Map<ServerPlayer, long[]> BUDGET = new WeakHashMap<>();

    public boolean handle(@Nullable ServerPlayer player) {
        if (player == null) return false;
        // Long.MIN_VALUE matches no game time, so the first request always resets the counter.
        long[] budget = BUDGET.computeIfAbsent(player, p -> new long[] {Long.MIN_VALUE, 0});
        long now = player.level().getGameTime();
        if (budget[0] != now) {
            budget[0] = now;
            budget[1] = 0;
        }
        // Example: within one tick requests 1 to 16 run, the 17th gets a snapshot and false, and
        // later ones get only false until the tick changes.
        if (++budget[1] > MAX_PER_TICK) {
            // Resend the held state once, when the budget is first exceeded.
            if (budget[1] == MAX_PER_TICK + 1) HeavenSettingsSnapshot.send(player);
            return false;
        }
        // Dead or spectating players still get the snapshot but never change anything.
        boolean changed = player.isAlive() && !player.isSpectator() && apply(player);
        if (changed) HeavenManifest.markDirty();
        // Echo the state the server holds, also after a rejected edit.
        HeavenSettingsSnapshot.send(player);
        return changed;
    }

    /** Returns whether anything changed. */
    private boolean apply(ServerPlayer player) {
        if (SYNC.equals(this.key)) return false;
        if (STOP.equals(this.key)) {
            // A passive heaven is not stopped here.
            if (HeavenManifest.passive(player)) return false;
            boolean was = HeavenManifest.active(player);
            HeavenManifest.stop(player);
            return was;
        }

        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null || data.isReadOnly()) return false;
        HeavenSettings settings = data.getHeavenSettings();

        // The mode is parsed before the UUID; an unknown mode or a malformed UUID both end in
        // false.
        if (this.key.startsWith("player.")) {
            @Nullable HeavenSettings.PlayerMode mode = HeavenSettings.PlayerMode.parse(this.value);
            UUID id;
            try {
                id = UUID.fromString(this.key.substring("player.".length()));
            } catch (IllegalArgumentException ignored) {
                return false;
            }
            // The sender's own entry is never set.
            if (mode == null || id.equals(player.getUUID())) return false;
            // A new entry needs an online target unless the mode is AUTO.
            @Nullable MinecraftServer server = player.level().getServer();
            @Nullable ServerPlayer target = server == null
                    ? null : server.getPlayerList().getPlayer(id);
            @Nullable HeavenSettings.PlayerEntry previous = settings.players().get(id);
            // An AUTO entry may be stored for an offline player never seen before, and it then
            // gets an empty name.
            if (target == null && previous == null && mode != HeavenSettings.PlayerMode.AUTO) {
                return false;
            }
            // Prefer the online name, then the stored one.
            String name = target != null ? target.getGameProfile().name()
                    : previous != null ? previous.name() : "";
            return settings.setPlayer(id, mode, name);
        }
        return settings.apply(this.key, this.value);
    }
}
