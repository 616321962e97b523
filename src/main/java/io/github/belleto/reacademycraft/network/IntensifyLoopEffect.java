/*
 * Carries an entity's Body Intensify phase and warmup length to clients. Both are checked in the
 * constructor, which decode also uses.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Body Intensify phase of one entity ({@link BodyIntensifyState#OFF}, {@code WARMUP} or {@code ACTIVE})
 * with the warmup length in ticks.
 */
public record IntensifyLoopEffect(int entityId, int phase, int warmup) implements AcademyPayload {
    public static final int MAX_WARMUP = 200;

    public IntensifyLoopEffect {
        if (phase < BodyIntensifyState.OFF || phase > BodyIntensifyState.ACTIVE || warmup < 0 || warmup > MAX_WARMUP) {
            throw new IllegalArgumentException("Invalid intensify loop");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        // The phase fits in one byte and is read back unsigned. The warmup goes as a VarInt and is
        // bounded to 0..200 by MAX_WARMUP.
        b.writeByte(phase);
        b.writeVarInt(warmup);
    }

    public static IntensifyLoopEffect decode(FriendlyByteBuf b) {
        return new IntensifyLoopEffect(b.readVarInt(), b.readUnsignedByte(), b.readVarInt());
    }
}
