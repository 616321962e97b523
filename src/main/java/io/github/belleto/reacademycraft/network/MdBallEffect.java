/*
 * Describes one Electron Bomb orb: its dimension, owning player UUID, entity id, session, offset
 * and lifetime in ticks. The constructor rejects out-of-range values, and decode builds through
 * it, so a malformed packet fails while decoding.
 */
package io.github.belleto.reacademycraft.network;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

public record MdBallEffect(Identifier dimension, UUID player, int entityId,
        long session, double offsetX, double offsetY, double offsetZ,
        int lifeTicks) implements AcademyPayload {

    /** Rejects out-of-range orb parameters. */
    public MdBallEffect {
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(player);
        // Valid ranges are dimension text up to 256 characters, an entity id of at least 0, a
        // session above 0, each offset finite and within ±2, and a life of 1 to 1200 ticks.
        if (dimension.toString().length() > 256
                || entityId < 0 || session <= 0 || !bounded(offsetX)
                || !bounded(offsetY) || !bounded(offsetZ)
                || lifeTicks <= 0 || lifeTicks > 1200) {
            throw new IllegalArgumentException("Invalid Electron Bomb orb");
        }
    }

    private static boolean bounded(double value) {
        return Double.isFinite(value) && Math.abs(value) <= 2;
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeUtf(dimension.toString(), 256);
        b.writeUUID(player);
        b.writeVarInt(entityId);
        b.writeLong(session);
        b.writeDouble(offsetX);
        b.writeDouble(offsetY);
        b.writeDouble(offsetZ);
        b.writeVarInt(lifeTicks);
    }

    public static MdBallEffect decode(FriendlyByteBuf b) {
        // Java evaluates the arguments left to right, which matches the order in which encode
        // writes the fields.
        return new MdBallEffect(Identifier.parse(b.readUtf(256)),
                b.readUUID(), b.readVarInt(), b.readLong(), b.readDouble(), b.readDouble(),
                b.readDouble(), b.readVarInt());
    }

}
