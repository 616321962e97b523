/*
 * Tells the player's client to start a Mine Detection survey with a radius, a duration in ticks
 * and a detail flag. All are range-checked by the constructor, which decode also uses.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Grants the player's client a Mine Detection survey: ores within {@code radius} blocks are shown for
 * {@code ticks}; a {@code detailed} survey tells the ores apart.
 */
public record OreSurveyStart(int radius, int ticks, boolean detailed) implements AcademyPayload {
    public static final int MAX_RADIUS = 64, MAX_TICKS = 1200;

    public OreSurveyStart {
        // Zero is refused for both values: radius runs 1..64 and ticks run 1..1200.
        if (radius < 1 || radius > MAX_RADIUS || ticks < 1 || ticks > MAX_TICKS) {
            throw new IllegalArgumentException("Invalid ore survey");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(radius);
        b.writeVarInt(ticks);
        b.writeBoolean(detailed);
    }

    public static OreSurveyStart decode(FriendlyByteBuf b) {
        return new OreSurveyStart(b.readVarInt(), b.readVarInt(), b.readBoolean());
    }
}
