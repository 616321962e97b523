/*
 * Sends Light Shield state to clients. Identity fields are always sent, but geometry is sent only
 * while the shield is alive. For a dead shield, encode and decode stop at the same point and
 * decode fills in fixed defaults. For a live shield, decode repairs the geometry: it rescales the
 * normal to unit length and clamps the radius and mode.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.LightShieldMode;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;

/** Light Shield geometry sent to clients; decoded values are sanitized. */
public record LightShieldState(Identifier dimension, int entityId, long token,
        int sequence, boolean alive, float nx, float ny, float nz,
        float radius, LightShieldMode mode) implements AcademyPayload {

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeIdentifier(dimension);
        b.writeVarInt(entityId);
        b.writeLong(token);
        b.writeVarInt(sequence);
        b.writeBoolean(alive);
        if (!alive) {
            return;
        }
        b.writeFloat(nx);
        b.writeFloat(ny);
        b.writeFloat(nz);
        b.writeFloat(radius);
        b.writeByte(mode.ordinal());
    }

    public static LightShieldState decode(FriendlyByteBuf b) {
        Identifier dimension = b.readIdentifier();
        int entityId = b.readVarInt();
        long token = b.readLong();
        int sequence = b.readVarInt();
        boolean alive = b.readBoolean();
        if (!alive) {
            return new LightShieldState(dimension, entityId, token, sequence, false,
                    0, 0, 1, 0, LightShieldMode.DEFAULT);
        }
        float nx = b.readFloat(), ny = b.readFloat(), nz = b.readFloat();
        float radius = b.readFloat();
        int modeId = b.readByte();
        LightShieldMode[] values = LightShieldMode.values();
        // Summing in double keeps the squares of large float components from overflowing.
        double length = Math.sqrt((double) nx * nx + (double) ny * ny + (double) nz * nz);
        // The negated test also catches a NaN length, so a zero, tiny or non-finite normal becomes
        // (0, 0, 1).
        if (!(length > 1.0e-6) || !Float.isFinite(nx)
                || !Float.isFinite(ny) || !Float.isFinite(nz)) {
            nx = 0;
            ny = 0;
            nz = 1;
            length = 1;
        }
        // Snap near-unit lengths to exactly one.
        if (Math.abs(length - 1.0) < 1.0e-3) {
            length = 1.0;
        }
        // Components are divided by length, so (0, 0, 2) becomes (0, 0, 1). A non-finite radius
        // becomes 0 and any other radius is clamped to 0..8. The signed mode byte is clamped to a
        // valid ordinal, so -1 gives the first mode.
        return new LightShieldState(dimension, entityId, token, sequence, true,
                (float) (nx / length), (float) (ny / length), (float) (nz / length),
                Float.isFinite(radius)
                        ? Math.max(0, Math.min(8.0F, radius)) : 0,
                values[Math.max(0, Math.min(values.length - 1, modeId))]);
    }
}
