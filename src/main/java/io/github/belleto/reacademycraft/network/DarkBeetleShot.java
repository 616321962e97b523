/*
 * Starts or stops one shot on clients. beetleId and shotId identify which beetle and which of its
 * shots are meant.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * One beetle shot: kind 0 fires it from pos along direction at speed for range blocks, any other
 * kind stops it at pos.
 */
public record DarkBeetleShot(int beetleId, int shotId, int kind, Vec3 pos, Vec3 direction, float range, float speed)
        implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(beetleId);
        b.writeVarInt(shotId);
        // writeByte keeps only the low eight bits and decode reads a signed byte, so kind survives
        // the round trip only within -128..127.
        b.writeByte(kind);
        b.writeVec3(pos);
        b.writeVec3(direction);
        b.writeFloat(range);
        b.writeFloat(speed);
    }

    public static DarkBeetleShot decode(FriendlyByteBuf b) {
        return new DarkBeetleShot(b.readVarInt(), b.readVarInt(), b.readByte(), b.readVec3(), b.readVec3(),
                b.readFloat(), b.readFloat());
    }
}
