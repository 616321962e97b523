/*
 * Carries a skill id and two points to the caster's client and to every client tracking the
 * caster. The fields go out as skill, from, to, and decode reads them back in that same order.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/** A one-shot teleport trail of a skill, from where something left to where it arrived. */
public record SkillTrail(Identifier skill, Vec3 from, Vec3 to) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeIdentifier(skill);
        b.writeVec3(from);
        b.writeVec3(to);
    }

    public static SkillTrail decode(FriendlyByteBuf b) {
        return new SkillTrail(b.readIdentifier(), b.readVec3(), b.readVec3());
    }

    /** To the caster and the clients tracking it. */
    public static void send(ServerPlayer caster, Identifier skill, Vec3 from, Vec3 to) {
        // A caster without a connection sends nothing, so its trackers get nothing either.
        if (caster.connection != null)
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(caster, new SkillTrail(skill, from, to));
    }
}
