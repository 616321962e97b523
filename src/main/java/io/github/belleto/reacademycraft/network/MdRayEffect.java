/*
 * Carries one Meltdowner ray to clients together with its dimension, caster, session and beam
 * style. The compact constructor, which decode also uses, rejects long dimension ids, negative ids
 * and sessions, and rays that are not finite or are longer than 96 blocks.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.api.client.BeamStyle;

import java.util.Objects;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * A Meltdowner ray of one caster, drawn from {@code from} to {@code to} in {@code style}. A positive
 * session names the Electron Bomb orb ({@link MdBallEffect}) that fired it, which then goes out.
 */
public record MdRayEffect(Identifier dimension, int entityId, long session, BeamStyle style,
        Vec3 from, Vec3 to) implements AcademyPayload {
    /** Longest ray sent; the client draws no further (ClientExternalBeams.MAX_LENGTH). */
    public static final double MAX_LENGTH = 96.0;

    /** Rejects out-of-range rays; decode runs through here too. */
    public MdRayEffect {
        Objects.requireNonNull(dimension);
        Objects.requireNonNull(style);
        // Example: a ray from (0,70,0) to (100,70,0) is 100 blocks long and throws. The finite
        // checks short-circuit before distanceTo, so a NaN coordinate is caught there.
        if (dimension.toString().length() > 256 || entityId < 0 || session < 0
                || !finite(from) || !finite(to) || from.distanceTo(to) > MAX_LENGTH) {
            throw new IllegalArgumentException("Invalid Meltdowner ray");
        }
    }

    private static boolean finite(Vec3 v) {
        return v != null && Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeUtf(dimension.toString(), 256);
        b.writeVarInt(entityId);
        b.writeLong(session);
        // The style is sent as its ordinal in one byte, so decode depends on BeamStyle keeping the
        // same constant order on both sides.
        b.writeByte(style.ordinal());
        b.writeVec3(from);
        b.writeVec3(to);
    }

    public static MdRayEffect decode(FriendlyByteBuf b) {
        // parse throws on a malformed id instead of returning null, so a bad dimension string
        // fails the decode.
        Identifier dimension = Identifier.parse(b.readUtf(256));
        int entityId = b.readVarInt();
        long session = b.readLong();
        int style = b.readByte();
        BeamStyle[] styles = BeamStyle.values();
        if (style < 0 || style >= styles.length) {
            throw new IllegalArgumentException("Invalid Meltdowner ray style");
        }
        return new MdRayEffect(dimension, entityId, session, styles[style], b.readVec3(), b.readVec3());
    }
}
