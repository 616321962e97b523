/*
 * Shows a one-shot skill burst at a point to the caster and to every client tracking the caster.
 * send clamps the size so that the constructor's range check holds.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** A one-shot burst of a skill at a point; size is its radius in blocks, 0 to {@link #MAX_SIZE}. */
public record SkillBurst(Identifier skill, Vec3 pos, float size) implements AcademyPayload {
    public static final float MAX_SIZE = 8F;

    public SkillBurst {
        // The test is negated so that a NaN size is refused too.
        if (!(size >= 0F && size <= MAX_SIZE)) throw new IllegalArgumentException("Invalid burst size");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeIdentifier(skill);
        b.writeVec3(pos);
        b.writeFloat(size);
    }

    public static SkillBurst decode(FriendlyByteBuf b) {
        return new SkillBurst(b.readIdentifier(), b.readVec3(), b.readFloat());
    }

    /** To the caster and the clients tracking it; the size is clamped into range. */
    public static void send(ServerPlayer caster, Identifier skill, Vec3 pos, float size) {
        // Example: a size of 12 becomes 8 and -1 becomes 0. NaN passes through min and max
        // unchanged, so the constructor still refuses it.
        if (caster.connection != null) PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster,
                new SkillBurst(skill, pos, Math.max(0F, Math.min(MAX_SIZE, size))));
    }
}
