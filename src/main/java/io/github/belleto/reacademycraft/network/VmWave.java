/*
 * Wave packet for players near a point. send clamps the size and hands the wave to every player
 * within RANGE of pos. The same validity test runs in the constructor and in decode, so no wave
 * with non-finite vectors or a size outside (0, MAX_SIZE] is ever built.
 */
package io.github.belleto.reacademycraft.network;

import io.netty.handler.codec.DecoderException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** A vector-manipulation shock wave spreading from pos along dir; size is its reach in blocks. */
public record VmWave(Vec3 pos, Vec3 dir, float size) implements AcademyPayload {
    /** Players within this many blocks of the wave see it. */
    public static final double RANGE = 64.0;
    /** Largest wave the client draws. */
    public static final float MAX_SIZE = 16F;

    public VmWave {
        // Rejects NaN and infinities too, since they fail every comparison.
        if (!finite(pos) || !finite(dir) || !(size > 0F && size <= MAX_SIZE)) {
            throw new IllegalArgumentException("Invalid vector wave");
        }
    }

    private static boolean finite(Vec3 v) {
        // Each component is checked, since a single NaN or infinite axis is enough to reject the
        // vector.
        return Double.isFinite(v.x) && Double.isFinite(v.y) && Double.isFinite(v.z);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVec3(pos);
        b.writeVec3(dir);
        b.writeFloat(size);
    }

    public static VmWave decode(FriendlyByteBuf b) {
        Vec3 pos = b.readVec3();
        Vec3 dir = b.readVec3();
        float size = b.readFloat();
        // Checked here before the constructor runs, so bad wire data fails as a DecoderException
        // rather than an IllegalArgumentException.
        if (!finite(pos) || !finite(dir) || !(size > 0F && size <= MAX_SIZE)) {
            throw new DecoderException("Invalid vector wave");
        }
        return new VmWave(pos, dir, size);
    }

    /** Sends a wave to every player of the level within RANGE; the size is clamped into the valid range. */
    public static void send(ServerLevel level, Vec3 pos, Vec3 dir, float size) {
        // A null excluded player leaves nobody out. The clamp maps a size of 20 to 16, and 0 or
        // any negative size to 0.1. A NaN size passes through both Math calls unchanged, so the
        // constructor throws.
        PacketDistributor.sendToPlayersNear(level, null, pos.x, pos.y, pos.z, RANGE,
                new VmWave(pos, dir, Math.max(0.1F, Math.min(MAX_SIZE, size))));
    }
}
