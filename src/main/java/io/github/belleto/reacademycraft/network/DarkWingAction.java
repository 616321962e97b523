/*
 * Describes one Dark Wing action of a player entity, made of a kind, a value and a reach float,
 * and sends it to that player and to every client tracking them. It also holds the guard animation
 * timing: guardTicksOnHit limits a guard frame, and guardCurve turns a frame into how far the
 * wings are spread, from 0 to 1.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 反转鸦翼的动作，发给玩家本人及追踪该玩家的客户端。
 */
public record DarkWingAction(int entityId, int kind, int value, float reach) implements AcademyPayload {
    public static final int STAB = 0;
    public static final int RAY_ON = 1;
    public static final int RAY_OFF = 2;
    public static final int CANNON = 3;
    public static final int GUARD = 4;
    public static final int FLIGHT = 5;
    public static final int FLIGHT_OFF = 0;
    public static final int FLIGHT_NORMAL = 1;
    public static final int FLIGHT_FAST = 2;
    public static final int GUARD_ALL = 0;
    public static final int GUARD_RIGHT = 1;
    public static final int GUARD_LEFT = 2;
    public static final int GUARD_DOWN = 3;
    /** 防御动作的总帧数。 */
    public static final int GUARD_LENGTH = 18;
    /** 双翼完全展开所需的帧数。 */
    public static final int GUARD_CLOSED = 5;
    /** 保持完全展开到此帧为止，之后开始收拢。 */
    public static final int GUARD_HOLD_END = 10;
    public static final int BODY = 6;
    public static final int BODY_FLASH = 7;

    /**
     * 命中时的防御帧数：不超过 GUARD_CLOSED；超出 0..GUARD_LENGTH 时返回 0。
     */
    public static int guardTicksOnHit(int ticks) {
        // Example: 3 gives 3, 12 gives 5, and 19 or -1 gives 0.
        return ticks >= 0 && ticks <= GUARD_LENGTH ? Math.min(ticks, GUARD_CLOSED) : 0;
    }

    /**
     * 防御时的展开程度（0..1）：展开、保持、收拢三段，再做平滑插值；超出 0..GUARD_LENGTH 时为 0。
     */
    public static float guardCurve(float t) {
        if (t < 0 || t >= GUARD_LENGTH) return 0;
        // Example: t=2.5 gives k=0.5, t=8 gives 1, and t=14 gives 1 - 4/8 = 0.5.
        float k = t < GUARD_CLOSED ? t / GUARD_CLOSED
                : t <= GUARD_HOLD_END ? 1 : 1 - (t - GUARD_HOLD_END) / (GUARD_LENGTH - GUARD_HOLD_END);
        k = Math.max(0, Math.min(1, k));
        // Smoothstep (3k² - 2k³) eases both ends of the motion; k=0.5 stays 0.5 and k=0.25 becomes
        // 0.15625.
        return k * k * (3f - 2f * k);
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(entityId);
        // kind and value each travel as a single byte, and decode reads them back as signed bytes.
        buffer.writeByte(kind);
        buffer.writeByte(value);
        buffer.writeFloat(reach);
    }

    public static DarkWingAction decode(FriendlyByteBuf buffer) {
        return new DarkWingAction(buffer.readVarInt(), buffer.readByte(), buffer.readByte(), buffer.readFloat());
    }

    public static void send(ServerPlayer player, int kind, int value, float reach) {
        if (player.connection != null)
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new DarkWingAction(player.getId(), kind, value, reach));
    }
}
