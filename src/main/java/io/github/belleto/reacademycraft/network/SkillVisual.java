/*
 * Wire form of a skill effect's on/off switch. Seven fields are written by encode and read back by
 * decode in the same order: the entity id and kind as var-ints, the two vectors as Vec3 and the
 * scalar as a float. SkillVisualMove later addresses the effect by the same (entityId, skill) key.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.world.phys.Vec3;

/**
 * A persistent skill effect of one entity switched on or off. Every visual receiver gets every
 * packet and keeps the ones whose skill it draws; (entityId, skill) names the effect, kind is the
 * skill's own phase or variant, pos and dir place it, value is the skill's own scalar (size,
 * charge, range...).
 */
public record SkillVisual(int entityId, Identifier skill, int kind, Vec3 pos, Vec3 dir, float value, boolean on)
        implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeIdentifier(skill);
        b.writeVarInt(kind);
        b.writeVec3(pos);
        b.writeVec3(dir);
        b.writeFloat(value);
        b.writeBoolean(on);
    }

    public static SkillVisual decode(FriendlyByteBuf b) {
        // Arguments are read in constructor order, which is also encode's write order. Reordering
        // either side misreads every field after the change.
        return new SkillVisual(b.readVarInt(), b.readIdentifier(), b.readVarInt(), b.readVec3(), b.readVec3(),
                b.readFloat(), b.readBoolean());
    }
}
