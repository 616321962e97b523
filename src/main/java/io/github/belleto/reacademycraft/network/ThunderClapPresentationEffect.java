/*
 * Caster-only clap presentation packet whose constructor checks every field. Both sending and
 * decoding therefore reject a bad phase, a target that fails ArcGenEffect.finite, or a charge
 * outside 0..1.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** The caster's own view of a Thunder Clap: the aimed point and charge (0..1), the strike, or the end. */
public record ThunderClapPresentationEffect(int phase, Vec3 target, float charge) implements AcademyPayload {
    public static final int AIM = 0, STRIKE = 1, END = 2;

    public ThunderClapPresentationEffect {
        // The negated range test also rejects a NaN charge, because NaN fails both comparisons.
        if (phase < AIM || phase > END || !ArcGenEffect.finite(target) || !(charge >= 0F && charge <= 1F)) {
            throw new IllegalArgumentException("Invalid thunder clap presentation");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeByte(phase);
        b.writeVec3(target);
        b.writeFloat(charge);
    }

    public static ThunderClapPresentationEffect decode(FriendlyByteBuf b) {
        // The phase travels as one byte and comes back unsigned as 0 to 255; the constructor then
        // refuses anything above END.
        return new ThunderClapPresentationEffect(b.readUnsignedByte(), b.readVec3(), b.readFloat());
    }
}
