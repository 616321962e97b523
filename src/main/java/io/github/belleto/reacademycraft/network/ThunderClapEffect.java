/*
 * Carries a dimension identifier and a position, written and read in that order. Unlike
 * ThunderClapPresentationEffect, it does no checking of its own.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** A thunder clap bolt at a point; the dimension lets the client drop claps from another level. */
public record ThunderClapEffect(Identifier dimension, Vec3 position) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeIdentifier(dimension);
        b.writeVec3(position);
    }

    public static ThunderClapEffect decode(FriendlyByteBuf b) {
        return new ThunderClapEffect(b.readIdentifier(), b.readVec3());
    }
}
