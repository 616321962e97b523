package io.github.belleto.reacademycraft.network;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Sends payloads only to their own player and remembers the last one of each type. */
public final class SelfNotice {

    /**
     * Weak keys let an entry go away once its player object is no longer referenced; only the
     * latest payload of each class is kept.
     */
    private static final Map<ServerPlayer, Map<Class<?>, Object>> LAST =
            new WeakHashMap<>();

    private SelfNotice() {
    }

    public static void send(ServerPlayer target, AcademyPayload payload) {
        // Recorded before the connection check, so the last payload is kept even when nothing is
        // sent.
        LAST.computeIfAbsent(target, ignored -> new HashMap<>())
                .put(payload.getClass(), payload);
        if (target.connection != null) {
            PacketDistributor.sendToPlayer(target, payload);
        }
    }

    /** Test-only view of the last private payload by type. */
    @Nullable
    public static <T> T lastForTest(ServerPlayer player, Class<T> type) {
        Map<Class<?>, Object> sent = LAST.get(player);
        // Returns null when nothing of that exact class was sent to this player.
        return sent == null ? null : type.cast(sent.get(type));
    }
}
