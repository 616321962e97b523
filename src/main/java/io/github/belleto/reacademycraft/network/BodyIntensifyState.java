/*
 * Sends a player's Body Intensify phase (OFF, WARMUP or ACTIVE) and slot to that player only, with
 * both values validated in the constructor.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Body Intensify phase and slot (-1 for none) pushed to the holder's connection.
 */
public record BodyIntensifyState(int phase, int slot) implements AcademyPayload {
    public static final int OFF = 0;
    public static final int WARMUP = 1;
    public static final int ACTIVE = 2;

    public BodyIntensifyState {
        // phase must be 0..2, and slot must be -1 or 0..3.
        if (phase < OFF || phase > ACTIVE || slot != -1 && (slot < 0 || slot >= 4)) {
            throw new IllegalArgumentException("Invalid Body Intensify state");
        }
    }

    public void encode(FriendlyByteBuf buffer) {
        buffer.writeByte(phase);
        buffer.writeByte(slot);
    }

    public static BodyIntensifyState decode(FriendlyByteBuf buffer) {
        // phase is read unsigned and slot signed, so a slot written as -1 comes back as -1; any
        // out-of-range value still fails the constructor.
        return new BodyIntensifyState(buffer.readUnsignedByte(), buffer.readByte());
    }

    public static void send(ServerPlayer player, int phase, int slot) {
        if (player.connection != null) PacketDistributor.sendToPlayer(player, new BodyIntensifyState(phase, slot));
    }
}
