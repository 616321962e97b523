/*
 * Carries only the key of a running SkillVisual and its new position, so a move costs an id, an
 * identifier and one vector rather than the full switch packet.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/** Moves the running SkillVisual named by (entityId, skill) to a new position. */
public record SkillVisualMove(int entityId, Identifier skill, Vec3 pos) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeIdentifier(skill);
        b.writeVec3(pos);
    }

    public static SkillVisualMove decode(FriendlyByteBuf b) {
        return new SkillVisualMove(b.readVarInt(), b.readIdentifier(), b.readVec3());
    }
}
