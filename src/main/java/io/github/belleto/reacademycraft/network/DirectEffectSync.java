/*
 * Carries a list of a player's direct effects to the client, each as a kind byte, an amplifier
 * byte and a VarInt remaining time. The constructor caps the list at MAX_EFFECTS and keeps a copy,
 * and decode checks the count before sizing its list.
 */
package io.github.belleto.reacademycraft.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Sync of a player's direct effects. remaining may be -1; it is sent shifted by one.
 */
public record DirectEffectSync(List<DirectEffectSync.Effect> effects) implements AcademyPayload {
    public static final int MAX_EFFECTS = 64;

    public record Effect(int kind, int amplifier, int remaining) {
        /**
         * kind 0..63 and amplifier 0..255 each fit in one byte, so readUnsignedByte returns the
         * written value; remaining below -1 would still be negative after the shift.
         */
        public Effect {
            if (kind < 0 || kind > 63 || amplifier < 0 || amplifier > 255 || remaining < -1) {
                throw new IllegalArgumentException("Invalid direct effect");
            }
        }
    }

    public DirectEffectSync {
        if (effects.size() > MAX_EFFECTS) throw new IllegalArgumentException("Too many direct effects");
        effects = List.copyOf(effects);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(effects.size());
        for (Effect e : effects) {
            b.writeByte(e.kind());
            b.writeByte(e.amplifier());
            // With the shift, -1 goes out as 0 and 100 as 101, so the VarInt never holds a
            // negative value, which would take five bytes.
            b.writeVarInt(e.remaining() + 1);
        }
    }

    public static DirectEffectSync decode(FriendlyByteBuf b) {
        int n = b.readVarInt();
        if (n < 0 || n > MAX_EFFECTS) throw new IllegalArgumentException("Too many direct effects");
        List<Effect> effects = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            effects.add(new Effect(b.readUnsignedByte(), b.readUnsignedByte(), b.readVarInt() - 1));
        }
        return new DirectEffectSync(effects);
    }

    /** Sends the effects to one client, capped at MAX_EFFECTS. */
    public static void send(ServerPlayer to, List<Effect> effects) {
        if (to.connection != null) {
            PacketDistributor.sendToPlayer(to, new DirectEffectSync(
                    effects.size() > MAX_EFFECTS ? effects.subList(0, MAX_EFFECTS) : effects));
        }
    }
}
