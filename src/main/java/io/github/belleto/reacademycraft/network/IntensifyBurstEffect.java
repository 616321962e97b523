/*
 * Tells clients to show the Body Intensify discharge around one entity, scaled by a strength
 * between 0 and 1.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/** The discharge around one entity when Body Intensify takes hold; {@code strength} 0..1 sizes it. */
public record IntensifyBurstEffect(int entityId, float strength) implements AcademyPayload {
    public IntensifyBurstEffect {
        // The range test is negated so that NaN, which fails every comparison, is rejected too.
        if (!(strength >= 0F && strength <= 1F)) throw new IllegalArgumentException("Invalid intensify burst");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeFloat(strength);
    }

    public static IntensifyBurstEffect decode(FriendlyByteBuf b) {
        return new IntensifyBurstEffect(b.readVarInt(), b.readFloat());
    }
}
